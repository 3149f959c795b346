/*
 * Declares the backend's four POST endpoints as Retrofit calls. Gson writes each request DTO as
 * the JSON body and parses the reply into the matching response DTO. Paths are relative, so they
 * resolve against the base URL set in ApiClient.
 */
package de.zalnenia.backend.network.requests;

import de.zalnenia.backend.network.requests.init.InitRequestDTO;
import de.zalnenia.backend.network.requests.init.InitResponseDTO;
import de.zalnenia.backend.network.requests.ping.PingRequestDTO;
import de.zalnenia.backend.network.requests.ping.PingResponseDTO;
import de.zalnenia.backend.network.requests.selfpromotion.PromotionRequestDTO;
import de.zalnenia.backend.network.requests.selfpromotion.PromotionResponseDTO;
import de.zalnenia.backend.network.requests.softwareupdate.SoftwareUpdateRequestDTO;
import de.zalnenia.backend.network.requests.softwareupdate.SoftwareUpdateResponseDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ErgoAPIService {

    @POST("update/checkForSoftwareUpdate.php")
    Call<SoftwareUpdateResponseDTO> checkForSoftwareUpdate(@Body SoftwareUpdateRequestDTO requestBody);

    @POST("update/upgradeSelf.php")
    Call<PromotionResponseDTO> selfPromoteToBeta(@Body PromotionRequestDTO requestBody);

    /**
     * The returned Call has not run yet, so callers choose between execute() and enqueue().
     */
    @POST("tools/getIP.php")
    Call<PingResponseDTO> sendPing(@Body PingRequestDTO pingRequest);

    @POST("update/keyManager.php")
    Call<InitResponseDTO> requestConfiguration(@Body InitRequestDTO requestBody);

}
