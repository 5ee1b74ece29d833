/*
 * Lists the error codes handed to ad listeners and the middleware kinds; InADGListener uses
 * EXCEED_LIMIT in place of the real code at the limit.
 */
package com.socdm.d.adgeneration;

public class ADGConsts {
    public enum ADGErrorCode {
        UNKNOWN,
        COMMUNICATION_ERROR,
        RECEIVED_FILLER,
        NO_AD,
        NEED_CONNECTION,
        EXCEED_LIMIT
    }

    public enum ADGMiddleware {
        NONE,
        OTHER,
        UNITY,
        TITANIUM,
        COCOS2DX
    }
}
