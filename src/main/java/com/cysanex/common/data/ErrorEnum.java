/*
 * Error kinds, each fixed to a title id returned by getErrorTitleId. JSON_PARSING reuses the XML
 * parsing title, the same as ErrorCode's lookup.
 */
package com.cysanex.common.data;

import com.cysanex.common.R;

public enum ErrorEnum {
    SERVER(R.string.error_server_problem_title),
    NO_CONNECTION(R.string.error_no_connection_title),
    XML_PARSING(R.string.error_xml_parsing_title),
    JSON_PARSING(R.string.error_xml_parsing_title),
    APPLICATION(R.string.error_application_error_title),
    UNKNOWN(R.string.error_unknown_title);

    private final int errorTitleId;

    ErrorEnum(int errorTitleId) {
        this.errorTitleId = errorTitleId;
    }

    public int getErrorTitleId() {
        return this.errorTitleId;
    }
}
