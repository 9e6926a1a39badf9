package com.qq.reader.cservice.adv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the ad lists: only ads inside their time window are given out, and an ad used up
 * (status 0) stays out of its list when the config is fetched again.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvManagerTest {

    private static Store.Adv adv(long id, long start, long expire) {
        Store.Adv adv = new Store.Adv();
        adv.id = id;
        adv.position = "103814";
        adv.startDate = start;
        adv.expireDate = expire;
        return adv;
    }

    /** Fetches the config until the position holds the given number of ads. */
    private static List<AdvItem> fetch(AdvManager ads, int count) throws Exception {
        for (int i = 0; i < 200 && ads.getAdvList("103814").size() != count; i++) {
            ads.requestAdv();
            Thread.sleep(50);
        }
        return ads.getAdvList("103814");
    }

    @Test
    public void onlyAdsInTheirWindowAndNotUsedUpAreGivenOut() throws Exception {
        StandInServer server = StandInServer.shared();
        long now = System.currentTimeMillis();
        Store.Adv current = adv(31, now - 60000, now + 60000);
        server.getStore().advs.add(adv(30, now - 120000, now - 60000));
        server.getStore().advs.add(current);
        server.getStore().advs.add(adv(32, now + 60000, 0));
        AdvManager ads = AdvManager.getInstance(RuntimeEnvironment.getApplication());
        try {
            List<AdvItem> list = fetch(ads, 1);
            assertEquals(1, list.size());
            assertEquals(31, list.get(0).getId());

            list.get(0).setStatus(0);
            ads.updateAdv(list.get(0));
            server.getStore().advs.add(adv(33, 0, 0));
            list = fetch(ads, 1);
            assertEquals(1, list.size());
            assertEquals(33, list.get(0).getId());
        } finally {
            server.getStore().advs.clear();
            assertTrue(fetch(ads, 0).isEmpty());
        }
    }
}
