/*
 * Carries the server address from the constructor's first argument to ClienteWs, which reads it
 * through getServidor for every request, so a screen and its controllers reach the same server
 * when they share one instance.
 */
package opus.domain;

/**
 * Session values handed to every screen. The first is the application server's address
 * (host:port), which the persistence controllers talk to.
 */
public class OpusParameters {

    private final String servidor;
    private int lart;
    private boolean artNum;

    public OpusParameters(String servidor, String directorio, String empresa, String usuario,
            String terminal, String sucursal, String iniciales) {
        this.servidor = servidor;
    }

    public String getServidor() {
        return servidor;
    }

    public void setLart(int lart) {
        this.lart = lart;
    }

    public void setArtNum(boolean artNum) {
        this.artNum = artNum;
    }
}
