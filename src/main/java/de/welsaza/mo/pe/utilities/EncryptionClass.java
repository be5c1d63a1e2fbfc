package de.welsaza.mo.pe.utilities;

/**
 * Decodes nothing and holds no key: decryption hands its argument back unchanged. Its only caller
 * (PurchaseActivity) passes the result to the billing stand-in as the licence key, which needs none.
 */
public class EncryptionClass {

    public static String decryption(String text) {
        return text;
    }
}
