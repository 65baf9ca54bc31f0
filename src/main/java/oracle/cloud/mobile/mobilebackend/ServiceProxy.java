package oracle.cloud.mobile.mobilebackend;

/**
 * Base class of the service proxies, such as Location. A proxy is bound to the MobileBackend that
 * created it through MobileBackend.getServiceProxy.
 */
public abstract class ServiceProxy {

    private MobileBackend mMobileBackend;

    /** package */
    void setMobileBackend(MobileBackend mobileBackend) {
        mMobileBackend = mobileBackend;
    }

    /**
     * @return the backend this proxy sends its requests to
     */
    public MobileBackend getMobileBackend() {
        return mMobileBackend;
    }
}
