package com.my.city.app.utilitybilling.model;

/**
 * The utility provider a service request is addressed to, as shown on the connect and disconnect
 * request pages. Only a demo client exists so far; those screens run on demo data.
 */
public class UBClient {

    private String name = "";
    private String phoneNumber = "";

    public static UBClient getDemoClient() {
        UBClient client = new UBClient();
        client.name = "Demo Town Utilities";
        client.phoneNumber = "(555) 010-0000";
        return client;
    }
}
