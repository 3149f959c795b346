/*
 * Request body for the beta self-promotion call; it carries only the inherited ID and timestamp.
 */
package de.zalnenia.backend.network.requests.selfpromotion;

import de.zalnenia.backend.network.requests.RequestDTO;

public class PromotionRequestDTO extends RequestDTO {



}
