package com.my.city.app.utilitybilling.model;

/**
 * One service request type (value/text pair of inc_get_service_request_types).
 */
public class UBServiceRequestCode {

    /**
     * code identifies the type, while codeDescription is only what the picker shows.
     */
    private String code = "";
    private String codeDescription = "";

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeDescription() {
        return codeDescription;
    }

    public void setCodeDescription(String codeDescription) {
        this.codeDescription = codeDescription;
    }

    /**
     * The text the service type picker shows; the request screen matches it against the
     * description.
     */
    @Override
    public String toString() {
        // Two types with the same description look alike in the picker and match the same text.
        return codeDescription;
    }
}
