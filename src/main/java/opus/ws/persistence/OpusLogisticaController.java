/*
 * Sends stock rebuild requests to the server through ClienteWs.
 */
package opus.ws.persistence;

import opus.domain.OpusParameters;

/** Stock processes that the application's server runs. */
public class OpusLogisticaController {

    private final OpusParameters params;

    public OpusLogisticaController(OpusParameters params) {
        this.params = params;
    }

    /**
     * Has the server rebuild the stock of the deposit from its movements, only the articles whose
     * balance differs when soloDiferencias is set. Returns when the server has done it.
     */
    public void setConsistencia(String deposito, boolean soloDiferencias) throws Exception {
        // The answer text is discarded. A refusal from the server arrives as the Exception thrown
        // by ClienteWs.pedir, with the server's message.
        ClienteWs.pedir(params, "consistencia", "deposito", deposito, "soloDiferencias", String.valueOf(soloDiferencias));
    }
}
