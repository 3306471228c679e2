/*
 * Runs the persistence controllers against one ServidorDePrueba process shared by all tests, with
 * its data file in a temporary folder that is removed after the class. Only the rebuild test
 * changes the data, and only STK rows, so the tests do not depend on the order they run in.
 */
package opus.ws.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import opus.domain.OpusParameters;

public class ControladoresTest {

    @ClassRule
    public static TemporaryFolder carpeta = new TemporaryFolder();
    private static ServidorDePrueba servidor;

    @BeforeClass
    public static void iniciar() throws Exception {
        servidor = new ServidorDePrueba(carpeta.getRoot().toPath());
    }

    @AfterClass
    public static void detener() {
        servidor.detener();
    }

    @Test
    public void buscaLaDescripcionDeUnDeposito() throws Exception {
        OpusBasicController basico = new OpusBasicController(servidor.params);
        // Key 999 has no LUG row, so the server's empty answer must come back as null.
        assertEquals("Depósito Central", basico.getDescripcionDeClave("LUG", "001", "LUG", "0001"));
        assertNull(basico.getDescripcionDeClave("LUG", "999", "LUG", "0001"));
    }

    @Test
    public void reconstruyeElStockDelDeposito() throws Exception {
        OpusLogisticaController logistica = new OpusLogisticaController(servidor.params);
        logistica.setConsistencia("001", true);
        // The expected lines follow ServidorWs.consistencia: deposit 001 balances equal their
        // movement sums, A300 is expected as a newly added row, and deposit 002 must stay
        // unchanged.
        List<String> lineas = Files.readAllLines(servidor.datos);
        assertTrue(lineas.contains("STK\t001\tA100\t10"));
        assertTrue(lineas.contains("STK\t001\tA200\t12"));
        assertTrue(lineas.contains("STK\t001\tA300\t3"));
        assertTrue(lineas.contains("STK\t002\tA100\t4"));
        // With soloDiferencias set, A100 is already at 10 and is not rewritten, so the server
        // printed nothing about it.
        assertFalse(Files.readString(servidor.salida).contains("A100"));

        logistica.setConsistencia("001", false);
        // Without soloDiferencias every article is rewritten and printed, even an unchanged 10 ->
        // 10.
        assertTrue(Files.readString(servidor.salida).contains("STK 001 A100: 10 -> 10"));
    }

    @Test
    public void informaLosErrores() throws Exception {
        try {
            // The server rejects deposit 999 with a 500, and its text becomes the exception
            // message.
            new OpusLogisticaController(servidor.params).setConsistencia("999", true);
            fail();
        } catch (Exception ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("Depósito inexistente"));
        }
        // A port that was just found free has nobody listening, so the connection is refused
        // before any HTTP exchange.
        OpusParameters sinServidor = new OpusParameters("127.0.0.1:" + ServidorDePrueba.puertoLibre(), "", "", "", "", "", "");
        try {
            new OpusLogisticaController(sinServidor).setConsistencia("001", true);
            fail();
        } catch (Exception ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("refused"));
        }
    }
}
