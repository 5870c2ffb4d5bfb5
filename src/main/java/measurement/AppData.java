package measurement;

import java.util.HashMap;
import java.util.Map;

/* What a service knows of an app: its ids, its DMA consent and its user properties. */
public final class AppData {
    public final String appId;
    public final String packageName;
    public String instanceId;
    public String dmaConsent;
    /**
     * A plain mutable HashMap without synchronization. instanceId and dmaConsent may also change
     * after construction.
     */
    public final Map<String, Object> userProperties = new HashMap<>();

    public AppData(String appId, String packageName, String instanceId, String dmaConsent) {
        this.appId = appId;
        this.packageName = packageName;
        this.instanceId = instanceId;
        this.dmaConsent = dmaConsent;
    }
}
