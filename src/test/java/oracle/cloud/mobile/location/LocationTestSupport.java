/*
 * Builds a Location service proxy through MobileBackend from a config that returns the given URL
 * and backend ID, and gathers the outcome of an asynchronous callback in Result. A test creates a
 * Result, hands its set method to the library as the callback, then calls await or get, whose
 * latch blocks the test thread until the callback has run.
 */
package oracle.cloud.mobile.location;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import oracle.cloud.mobile.config.IConfig;
import oracle.cloud.mobile.exception.ServiceProxyException;
import oracle.cloud.mobile.mobilebackend.MobileBackend;

/**
 * Joins the library as an app does, and waits for its callbacks.
 */
final class LocationTestSupport {

    static final String BACKEND_ID = "test-backend";

    /**
     * The anonymous IConfig hands back the arguments unchanged, so a test can aim the proxy at a
     * local server and pick a backend ID.
     */
    static Location location(final String url, final String backendId) {
        MobileBackend backend = new MobileBackend(new IConfig() {
            public String getBaseUrl() {
                return url;
            }

            public String getMobileBackendId() {
                return backendId;
            }
        });
        return backend.getServiceProxy(Location.class);
    }

    /**
     * Casts each element to LocationObject and keeps the input order, so a list holding any other
     * type fails with ClassCastException.
     */
    static List<Integer> ids(List<?> objects) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Object object : objects) {
            ids.add(((LocationObject) object).getId());
        }
        return ids;
    }

    /**
     * One callback's outcome; its set method fits each of the library's callback interfaces.
     */
    static final class Result<T> {
        /**
         * A count of one means the first set call releases waiters; later calls overwrite value
         * and error, but the latch stays at zero.
         */
        private final CountDownLatch mDone = new CountDownLatch(1);
        T value;
        ServiceProxyException error;

        void set(T value, ServiceProxyException error) {
            this.value = value;
            this.error = error;
            mDone.countDown();
        }

        Result<T> await() throws InterruptedException {
            // Fails the test if set has not run within 10 seconds; because set writes the fields
            // before countDown, they are visible here once await returns.
            assertTrue("the callback was not called", mDone.await(10, TimeUnit.SECONDS));
            return this;
        }

        /**
         * A null error with a null value returns null rather than failing.
         */
        T get() throws InterruptedException {
            await();
            if (error != null) {
                throw new AssertionError("unexpected error", error);
            }
            return value;
        }
    }
}
