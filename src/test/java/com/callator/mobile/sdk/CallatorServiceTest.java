package com.callator.mobile.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.callator.mobile.model.Ad;
import com.callator.mobile.sdk.exception.ServiceException;
import com.callator.mobile.sdk.exception.TerminatedException;
import com.callator.mobile.sdk.service.DownloadService;
import com.callator.mobile.service.AdDeliveryHelper;
import com.callator.mobile.service.AdService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The ad SDK's first jobs, as the app starts it, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class CallatorServiceTest {

    /**
     * Arbitrary bytes. The test only compares the stored file with them byte for byte.
     */
    private static final byte[] IMAGE = "png-bytes-of-the-offer".getBytes();

    /**
     * Starts from SdkApp's STARTED state, which the first test checks is still unregistered.
     */
    @Rule
    public final SdkApp sdk = new SdkApp(SdkApp.Start.STARTED);

    private AccountStatus status() {
        return CallatorService.getStatus(sdk.app).getAccountStatus();
    }

    private void sync() {
        // Runs the plain job with no force extra, so DownloadService takes the downloadAds path.
        Jobs.runJob(DownloadService.class, new Intent(sdk.app, DownloadService.class));
    }

    private List<Ad> storedAds() {
        return new AdService(sdk.app).getAllAds();
    }

    @Test
    public void startsWithTheAppNotRegistered() {
        assertTrue(CallatorService.isEnabled());
        assertEquals(AccountStatus.NOT_REGISTERED, status());
    }

    @Test
    public void registersWithTheAdvertisingIdAndTurnsActive() throws Exception {
        sdk.register();

        assertEquals(AccountStatus.ACTIVE, status());
        assertEquals(1, sdk.server.subscribers().size());
    }

    @Test
    public void adSyncStoresTheOfferedAdsWithTheirFiles() throws Exception {
        sdk.register();
        sdk.server.offer(501, "Half price", "offer501.png", IMAGE, null);

        sync();

        List<Ad> ads = storedAds();
        assertEquals(1, ads.size());
        assertEquals(Long.valueOf(501), ads.get(0).getCampaignId());
        assertEquals("Half price", ads.get(0).getOfferText());
        // Resource keys are the folder part of the offered file's name, so the image comes back
        // under images_SINGLE.
        Map<String, File> files = new AdDeliveryHelper(sdk.app).getCampaignResources(501);
        assertArrayEquals(IMAGE, Files.readAllBytes(files.get("images_SINGLE").toPath()));
    }

    @Test
    public void suspendedAnswerStoresNothingAndKeepsTheAccount() throws Exception {
        sdk.register();
        // With this state code, the sync stores nothing and the account stays ACTIVE.
        sdk.server.subscribers().get(0).state = "ER0011E";
        sdk.server.offer(502, "Two for one", "offer502.png", IMAGE, null);

        sync();

        assertTrue(storedAds().isEmpty());
        assertEquals(AccountStatus.ACTIVE, status());
    }

    @Test
    public void terminatedAnswerLogsOutAndClearsTheAds() throws Exception {
        sdk.register();
        sdk.server.offer(503, "Free coffee", "offer503.png", IMAGE, null);
        sync();
        assertEquals(1, storedAds().size());

        // With this state code, downloadNow throws TerminatedException and leaves no stored ads
        // and no registration.
        sdk.server.subscribers().get(0).state = "ER0009F";
        // Called directly because the forced DownloadService path catches and logs every
        // exception, so the throw would never reach the test.
        assertThrows(TerminatedException.class, () -> new AdService(sdk.app).downloadNow(false));

        assertTrue(storedAds().isEmpty());
        assertEquals(AccountStatus.NOT_REGISTERED, status());
    }

    @Test
    public void signedCallBeforeRegisteringGetsTheServersRefusal() {
        // Before registering, the signed call is refused and deactivate throws ServiceException.
        assertThrows(ServiceException.class, () -> CallatorService.deactivate(sdk.app));
    }

    @Test
    public void deactivateOptsOut() throws Exception {
        sdk.register();

        CallatorService.deactivate(sdk.app);

        assertEquals(AccountStatus.DISABLED, status());
        // Opting out sets DISABLED locally and marks the subscriber deactivated on the server.
        assertTrue(sdk.server.subscribers().get(0).deactivated);
    }
}
