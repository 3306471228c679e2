/*
 * Runs ServidorWs as a separate java process on a copy of stubs/datos.txt, so rebuilds rewrite the
 * copy and not the original. The constructor returns only once the port accepts connections. The
 * process's output and errors go to salida, which tests read to see what the server printed, and
 * detener ends the process.
 */
package opus.ws.persistence;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import opus.domain.OpusParameters;

/** Starts the server stand-in as the README does, on a free port and a copy of stubs/datos.txt. */
public class ServidorDePrueba {

    public final Path datos;
    public final Path salida;
    public final OpusParameters params;
    private final Process proceso;

    public ServidorDePrueba(Path carpeta) throws Exception {
        datos = Files.copy(Path.of("stubs/datos.txt"), carpeta.resolve("datos.txt"));
        salida = carpeta.resolve("salida.txt");
        int puerto = puertoLibre();
        // The running JDK's java launcher runs the source file directly, so no separate build step
        // is needed.
        proceso = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/ServidorWs.java", String.valueOf(puerto), datos.toString())
                .redirectErrorStream(true).redirectOutput(salida.toFile()).start();
        params = new OpusParameters("127.0.0.1:" + puerto, "", "", "", "", "", "");
        // Polls every 200 ms for up to 30 s. If the process has already exited, the last
        // connection error is thrown at once.
        for (long limite = System.currentTimeMillis() + 30000; ; Thread.sleep(200)) {
            try (Socket conexion = new Socket("127.0.0.1", puerto)) {
                return;
            } catch (IOException ex) {
                if (!proceso.isAlive() || System.currentTimeMillis() > limite) {
                    throw ex;
                }
            }
        }
    }

    public static int puertoLibre() throws IOException {
        // Port 0 lets the system pick a free port, which is released when the socket closes and
        // then passed to the server.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public void detener() {
        proceso.destroy();
    }
}
