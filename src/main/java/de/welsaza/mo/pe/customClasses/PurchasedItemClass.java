/*
 * Holds one purchase record and converts it to and from a single line of text. GetInString writes
 * the eight fields as "Key: value;" pairs in a fixed order. The text constructor reads such a line
 * back, taking each value from after its label up to the next semicolon. It strips each consumed
 * pair before searching for the next label.
 */
package de.welsaza.mo.pe.customClasses;

public class PurchasedItemClass {

    public String OrderId;
    public String OriginalJson;
    public String PurchaseState;
    public String PurchaseTime;
    public String Signature;
    public String SKU;
    public String Token;
    public String LicenseType;

    /**
     * Stores each argument unchanged; null arguments stay null, and GetInString later writes them
     * as the text "null".
     */
    public PurchasedItemClass(String mOrderId,
                      String mOriginalJson,
                      String mPurchaseState,
                      String mPurchaseTime,
                      String mSignature,
                      String mSKU,
                      String mToken,
                      String mLicenseType){

        this.OrderId = mOrderId;
        this.OriginalJson = mOriginalJson;
        this.PurchaseState = mPurchaseState;
        this.PurchaseTime = mPurchaseTime;
        this.Signature = mSignature;
        this.SKU = mSKU;
        this.Token = mToken;
        this.LicenseType = mLicenseType;
    }

    /**
     * Null input throws NullPointerException at trim. A missing label makes split return one
     * piece, so index 1 throws. A value with no following semicolon makes indexOf return -1, so
     * substring throws.
     */
    public PurchasedItemClass(String PurchaseItemText){

        // Text of five characters or fewer after trimming is not parsed, which leaves every field
        // null.
        if(PurchaseItemText.trim().length() > 5){
            // Example: for "OrderId: A7;OriginalJson: {};..." split gives "" and "A7;OriginalJson:
            // {};...". indexOf finds the semicolon at 2, and substring(0, 2) yields "A7", so a
            // value always ends at its first semicolon.
            String mOrderId = PurchaseItemText.split("OrderId: ")[1].substring(0,PurchaseItemText.split("OrderId: ")[1].indexOf(";"));
            // Removing the consumed "OrderId: A7;" pair leaves only unread fields for the later
            // splits; replace removes every identical occurrence, not just the first.
            PurchaseItemText = PurchaseItemText.replace("OrderId: " + mOrderId + ";", "");
            String mOriginalJson = PurchaseItemText.split("OriginalJson: ")[1].substring(0,PurchaseItemText.split("OriginalJson: ")[1].indexOf(";"));
            PurchaseItemText = PurchaseItemText.replace("OriginalJson: " + mOriginalJson + ";", "");
            String mPurchaseState = PurchaseItemText.split("PurchaseState: ")[1].substring(0,PurchaseItemText.split("PurchaseState: ")[1].indexOf(";"));
            PurchaseItemText = PurchaseItemText.replace("PurchaseState: " + mPurchaseState + ";", "");
            String mPurchaseTime = PurchaseItemText.split("PurchaseTime: ")[1].substring(0,PurchaseItemText.split("PurchaseTime: ")[1].indexOf(";"));
            PurchaseItemText = PurchaseItemText.replace("PurchaseTime: " + mPurchaseTime + ";", "");
            String mSignature = PurchaseItemText.split("Signature: ")[1].substring(0,PurchaseItemText.split("Signature: ")[1].indexOf(";"));
            PurchaseItemText = PurchaseItemText.replace("Signature: " + mSignature + ";", "");
            String mSKU = PurchaseItemText.split("SKU: ")[1].substring(0,PurchaseItemText.split("SKU: ")[1].indexOf(";"));
            PurchaseItemText = PurchaseItemText.replace("SKU: " + mSKU + ";", "");
            String mToken = PurchaseItemText.split("Token: ")[1].substring(0,PurchaseItemText.split("Token: ")[1].indexOf(";"));
            PurchaseItemText = PurchaseItemText.replace("Token: " + mToken + ";", "");
            // LicenseType is read last, so its pair is not stripped; the text is not used after
            // this point.
            String mLicenseType = PurchaseItemText.split("LicenseType: ")[1].substring(0,PurchaseItemText.split("LicenseType: ")[1].indexOf(";"));

            this.OrderId = mOrderId;
            this.OriginalJson = mOriginalJson;
            this.PurchaseState = mPurchaseState;
            this.PurchaseTime = mPurchaseTime;
            this.Signature = mSignature;
            this.SKU = mSKU;
            this.Token = mToken;
            this.LicenseType = mLicenseType;
        }
    }

    /**
     * Writes the fields in the same order the text constructor reads them, each ending with a
     * semicolon; a null field becomes the text "null", which parsing reads back as that string.
     */
    public String GetInString(){

        return "OrderId: " + this.OrderId + ";" +
                "OriginalJson: " + this.OriginalJson + ";" +
                "PurchaseState: " + this.PurchaseState + ";" +
                "PurchaseTime: " + this.PurchaseTime + ";" +
                "Signature: " + this.Signature + ";" +
                "SKU: " + this.SKU + ";" +
                "Token: " + this.Token + ";" +
                "LicenseType: " + this.LicenseType + ";";
    }
}
