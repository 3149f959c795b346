/*
 * Reply to the beta self-promotion call: whether the promotion worked, plus an error text that
 * Gson reads from the capitalised JSON key Error.
 */
package de.zalnenia.backend.network.requests.selfpromotion;

import de.zalnenia.backend.network.requests.ResponseDTO;

public class PromotionResponseDTO extends ResponseDTO {
    private String Error;
    private boolean promotionSuccess;

    @Override
    public String toString() {
        // With no error sent this gives, for example,
        // ResponseDTO{requestSuccessful=true}PromotionResponseDTO{promotionSuccess=false,
        // Error='null'}.
        return super.toString() + "PromotionResponseDTO{" +
                "promotionSuccess=" + promotionSuccess +
                ", Error='" + Error + '\'' +
                '}';
    }

    public String getError() {
        return Error;
    }

    public boolean isPromotionSuccess() {
        return promotionSuccess;
    }

    public void setError(String error) {
        Error = error;
    }

    public void setPromotionSuccess(boolean promotionSuccess) {
        this.promotionSuccess = promotionSuccess;
    }
}
