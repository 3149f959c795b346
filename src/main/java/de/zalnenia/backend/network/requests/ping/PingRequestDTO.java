/*
 * Ping request that carries only the ergo id, set through RequestDTO's setter.
 */
package de.zalnenia.backend.network.requests.ping;

import de.zalnenia.backend.network.requests.RequestDTO;

public class PingRequestDTO extends RequestDTO {

    public PingRequestDTO(String ergoID) {
        setKey_ergo_id(ergoID);
    }
}
