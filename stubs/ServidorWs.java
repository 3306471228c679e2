/*
 * Stand-in for the application's persistence server, so that this program can be tried and
 * tested here; it is not the real server. JDK only. It answers just what opus.ws.persistence
 * asks, computed from a tab-separated data file, which it writes back after a rebuild:
 *   LUG <id> <description>               deposits
 *   STK <deposit> <article> <balance>    stored stock balances
 *   MOV <deposit> <article> <quantity>   stock movements
 * Start: java stubs/ServidorWs.java 8888 stubs/datos.txt (listens on 127.0.0.1 only).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServidorWs {

    private static Path archivo;
    private static final List<String[]> filas = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        archivo = Path.of(args[1]);
        for (String linea : Files.readAllLines(archivo, StandardCharsets.UTF_8)) {
            if (!linea.isBlank()) {
                filas.add(linea.split("\t"));
            }
        }
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        servidor.createContext("/", ServidorWs::atender);
        servidor.start();
        System.out.println("ServidorWs en 127.0.0.1:" + args[0] + " con " + archivo);
    }

    private static void atender(HttpExchange intercambio) throws IOException {
        int codigo = 200;
        String respuesta;
        try {
            Map<String, String> q = new HashMap<>();
            String consulta = intercambio.getRequestURI().getRawQuery();
            for (String par : consulta == null ? new String[0] : consulta.split("&")) {
                String[] nombreValor = par.split("=", 2);
                q.put(nombreValor[0], URLDecoder.decode(nombreValor.length > 1 ? nombreValor[1] : "", StandardCharsets.UTF_8));
            }
            switch (intercambio.getRequestURI().getPath()) {
                case "/descripcion":
                    respuesta = descripcion(q.get("tabla"), q.get("clave"));
                    break;
                case "/claves":
                    respuesta = claves(q.get("tabla"));
                    break;
                case "/consistencia":
                    respuesta = consistencia(q.get("deposito"), Boolean.parseBoolean(q.get("soloDiferencias")));
                    break;
                default:
                    codigo = 404;
                    respuesta = "Servicio desconocido: " + intercambio.getRequestURI().getPath();
            }
        } catch (Exception ex) {
            codigo = 500;
            respuesta = "Error del servidor: " + ex.getMessage();
        }
        byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
        intercambio.sendResponseHeaders(codigo, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(bytes);
        }
    }

    /** The description of the key in the table, or an empty answer when there is none. */
    private static String descripcion(String tabla, String clave) {
        for (String[] fila : filas) {
            if (fila[0].equals(tabla) && fila[1].equals(clave)) {
                return fila[2];
            }
        }
        return "";
    }

    /** The rows of the table, one "id TAB description" line each. */
    private static String claves(String tabla) {
        StringBuilder texto = new StringBuilder();
        for (String[] fila : filas) {
            if (fila[0].equals(tabla)) {
                texto.append(fila[1]).append('\t').append(fila[2]).append('\n');
            }
        }
        return texto.toString();
    }

    /**
     * Sets the balance of each article of the deposit to the sum of its movements (an article
     * with movements and no stored balance has a stored 0); with soloDiferencias only where they
     * differ.
     */
    private static String consistencia(String deposito, boolean soloDiferencias) throws IOException {
        if (descripcion("LUG", deposito).isEmpty()) {
            throw new IllegalArgumentException("Depósito inexistente: " + deposito);
        }
        Map<String, String[]> saldos = new LinkedHashMap<>();
        Map<String, BigDecimal> sumas = new HashMap<>();
        for (String[] fila : filas) {
            if (fila[0].equals("STK") && fila[1].equals(deposito)) {
                saldos.put(fila[2], fila);
            } else if (fila[0].equals("MOV") && fila[1].equals(deposito)) {
                sumas.merge(fila[2], new BigDecimal(fila[3]), BigDecimal::add);
            }
        }
        for (String articulo : sumas.keySet()) {
            if (!saldos.containsKey(articulo)) {
                String[] fila = {"STK", deposito, articulo, "0"};
                filas.add(fila);
                saldos.put(articulo, fila);
            }
        }
        int reescritos = 0;
        for (String[] fila : saldos.values()) {
            BigDecimal nuevo = sumas.getOrDefault(fila[2], BigDecimal.ZERO);
            if (!soloDiferencias || nuevo.compareTo(new BigDecimal(fila[3])) != 0) {
                System.out.println("STK " + deposito + " " + fila[2] + ": " + fila[3] + " -> " + nuevo.toPlainString());
                fila[3] = nuevo.toPlainString();
                reescritos++;
            }
        }
        List<String> lineas = new ArrayList<>();
        for (String[] fila : filas) {
            lineas.add(String.join("\t", fila));
        }
        Files.write(archivo, lineas, StandardCharsets.UTF_8);
        return reescritos + " artículos reconstruidos";
    }
}
