/*
 * Checks that the stored token travels with each request: before any token is stored the recorded
 * request shows token=null, and after Pair("Token", "t-1") is put the next reminder-audio request
 * shows token=t-1.
 */
package com.torsaza.ra.net;

import static org.junit.Assert.assertEquals;

import com.torsaza.ra.Phone;
import com.torsaza.ra.bean.Pair;
import com.torsaza.ra.dao.Db;

import io.reactivex.schedulers.Schedulers;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaderInterceptorTest {
    @Test
    public void theStoredTokenGoesWithEveryRequest() throws Exception {
        Phone.start();
        Phone.answer("/api/reminder/audio", "{\"code\":\"0\",\"data\":\"u\"}");
        // blockingFirst waits for the io-thread call, so the request is recorded before index 0 is
        // read.
        assertEquals("u", Net.$().remind().voiceUrl("medication").subscribeOn(Schedulers.io()).blockingFirst().getData());
        assertEquals("GET /api/reminder/audio?type=medication token=null ", Phone.requests.get(0));

        Phone.io(() -> Db.$().pairDao().put(new Pair("Token", "t-1")));
        Net.$().remind().voiceUrl("breath").subscribeOn(Schedulers.io()).blockingFirst();
        assertEquals("GET /api/reminder/audio?type=breath token=t-1 ", Phone.requests.get(1));
    }
}
