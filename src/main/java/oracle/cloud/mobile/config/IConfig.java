package oracle.cloud.mobile.config;

/**
 * The settings the app hands to its MobileBackend.
 */
public interface IConfig {

    /**
     * @return the backend's base URL, without a trailing slash
     */
    String getBaseUrl();

    /**
     * @return the ID that identifies the app's mobile backend; sent with every request
     */
    String getMobileBackendId();
}
