/*
 * Mutable holder for an API key, an API secret and the name of a public key file, each with a
 * default value, a getter and a setter. toString prints all three fields as quoted text.
 */
package app.connection;

public class ApiParams {
    public String apiKey      = "welsaria";
    public String apiSecret   = "YOUR_API_SECRET";
    public String publicKeyFileName = "public_key.pem";

    /**
     * Leaves every field at its default until a setter replaces it.
     */
    public ApiParams() {}

    public String getApiKey() {
        return apiKey;
    }
    public String getApiSecret() {
        return apiSecret;
    }
    public String getPublicKeyFileName() {
        return publicKeyFileName;
    }
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }
    public void setPublicKeyFileName(String publicKeyFileName) {
        this.publicKeyFileName = publicKeyFileName;
    }

    @Override
    public String toString() {
        return "ApiParams{" +
                "apiKey='" + apiKey + '\'' +
                ", apiSecret='" + apiSecret + '\'' +
                ", publicKeyFileName='" + publicKeyFileName + '\'' +
                '}';
    }
}
