/*
 * Sends one GET request per call and returns the body as text. Any status other than 200 becomes
 * an exception that carries the server's text.
 */
package opus.ws.persistence;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import opus.domain.OpusParameters;

/**
 * Asks the application's server, at the address in OpusParameters, over plain HTTP: the service
 * is the path, the values go as URL-encoded query parameters and the answer is UTF-8 text.
 */
class ClienteWs {

    /**
     * @param nombresYValores pairs of parameter name and value
     * @return the server's answer
     * @throws Exception with the server's message when it answers an error, or when it can't be
     * reached
     */
    static String pedir(OpusParameters params, String servicio, String... nombresYValores) throws Exception {
        StringBuilder url = new StringBuilder("http://").append(params.getServidor()).append('/').append(servicio);
        for (int i = 0; i < nombresYValores.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(nombresYValores[i]).append('=')
                    .append(URLEncoder.encode(nombresYValores[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection conexion = (HttpURLConnection) new URL(url.toString()).openConnection();
        // getResponseCode sends the request. An unreachable server throws here, for example a
        // ConnectException saying the connection was refused.
        boolean ok = conexion.getResponseCode() == HttpURLConnection.HTTP_OK;
        try (InputStream entrada = ok ? conexion.getInputStream() : conexion.getErrorStream()) {
            String texto = entrada == null ? "" : new String(entrada.readAllBytes(), StandardCharsets.UTF_8);
            if (!ok) {
                // An error with no body, or with an empty one, falls back to the HTTP status
                // message.
                throw new Exception(texto.isEmpty() ? conexion.getResponseMessage() : texto);
            }
            return texto;
        }
    }
}
