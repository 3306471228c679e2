/*
 * Turns the server's plain-text answers to the descripcion and claves services into Java values.
 * Each request goes through ClienteWs with the parameters given at construction.
 */
package opus.ws.persistence;

import java.util.ArrayList;
import java.util.List;

import opus.domain.OpusParameters;

/** Lookups of the application's tables on its server. */
public class OpusBasicController {

    private final OpusParameters params;

    public OpusBasicController(OpusParameters params) {
        this.params = params;
    }

    /**
     * @return the description of key clave in table tabla, or null when the server has no such
     * key. The last two values travel along to the server.
     */
    public String getDescripcionDeClave(String tabla, String clave, String tablaOrigen, String empresa) throws Exception {
        String descripcion = ClienteWs.pedir(params, "descripcion", "tabla", tabla, "clave", clave,
                "tablaOrigen", tablaOrigen, "empresa", empresa);
        // An empty answer is how the server reports a missing key, so it becomes null.
        return descripcion.isEmpty() ? null : descripcion;
    }

    /** @return the rows of table tabla, each as {id, description} */
    public List<String[]> getClaves(String tabla) throws Exception {
        List<String[]> filas = new ArrayList<>();
        // Each line is split at its first tab only, so a description may contain tabs. An empty
        // answer splits to [""], which the empty-line check drops, giving an empty list.
        for (String linea : ClienteWs.pedir(params, "claves", "tabla", tabla).split("\n")) {
            if (!linea.isEmpty()) {
                filas.add(linea.split("\t", 2));
            }
        }
        return filas;
    }
}
