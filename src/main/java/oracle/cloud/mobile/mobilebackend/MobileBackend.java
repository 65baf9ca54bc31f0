package oracle.cloud.mobile.mobilebackend;

import java.util.Map;

import oracle.cloud.mobile.config.IConfig;

/**
 * A mobile backend, made by the app from its settings. It hands out the service proxies bound to
 * it, for example getServiceProxy(Location.class).
 */
public class MobileBackend {

    /**
     * The header that identifies the app's mobile backend to the server.
     */
    public static final String MOBILE_BACKEND_ID_HEADER = "Mobile-Backend-ID";

    private final IConfig mConfig;

    public MobileBackend(IConfig config) {
        mConfig = config;
    }

    public IConfig getConfig() {
        return mConfig;
    }

    /**
     * @return the backend's base URL
     */
    public String getUrl() {
        return mConfig.getBaseUrl();
    }

    /**
     * Puts the headers that identify the app to the backend.
     *
     * @param headers the request headers to add to
     */
    public void populateAuthHeaders(Map<String, String> headers) {
        headers.put(MOBILE_BACKEND_ID_HEADER, mConfig.getMobileBackendId());
    }

    /**
     * Creates a service proxy of the given class bound to this backend.
     *
     * @param proxyClass the proxy class, for example Location.class
     * @return the new proxy
     */
    public <T extends ServiceProxy> T getServiceProxy(Class<T> proxyClass) {
        try {
            T proxy = proxyClass.getDeclaredConstructor().newInstance();
            proxy.setMobileBackend(this);
            return proxy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + proxyClass.getName(), e);
        }
    }
}
