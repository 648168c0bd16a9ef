/*
 * Wraps an int error code and maps each known code to the id of the title shown for it.
 */
package com.cysanex.common.data;

import com.cysanex.common.R;

public class ErrorCode {

    public final static int ERROR_SERVER = 0;
    public final static int ERROR_NO_CONNECTION = 1;
    public final static int ERROR_XML_PARSING = 2;
    public final static int ERROR_APPLICATION = 3;
    public final static int ERROR_UNKNOWN = 4;
    public final static int ERROR_JSON_PARSING = 5;

    /**
     * Holds any int; the constructor does not check it against the constants.
     */
    private int errorCode;

    public ErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorId() {
        return errorCode;
    }

    /**
     * Static lookup: JSON parsing errors share the XML parsing title, and any value outside 0 to 5
     * falls back to the unknown-error title, so every int yields a title.
     */
    public static final int getErrorTitleId(int errorId) {
        int titleId;
        switch (errorId) {
        case ErrorCode.ERROR_NO_CONNECTION:
            titleId = R.string.error_no_connection_title;
            break;
        case ErrorCode.ERROR_XML_PARSING:
            titleId = R.string.error_xml_parsing_title;
            break;
        case ErrorCode.ERROR_SERVER:
            titleId = R.string.error_server_problem_title;
            break;
        case ErrorCode.ERROR_UNKNOWN:
            titleId = R.string.error_unknown_title;
            break;
        case ErrorCode.ERROR_APPLICATION:
            titleId = R.string.error_application_error_title;
            break;
        case ErrorCode.ERROR_JSON_PARSING:
            titleId = R.string.error_xml_parsing_title;
            break;
        default:
            titleId = R.string.error_unknown_title;
        }
        return titleId;
    }
}
