/*
 * Swaps the IoT API client's request handler to make the country list query fail and then succeed,
 * checks that the second call goes to the cloud again, then picks a country from the list and
 * checks that ILCountryManager stores it and tells a registered listener.
 */
package com.veldevan.third_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.veldevan.imihome.TheProgram;
import com.veldevan.third_base.country.ICountryManager;
import com.veldevan.third_base.model.ILIotCountry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The region choice: the country list comes from the device cloud (a failure reaches the
 * caller and is fetched again next time), the chosen country becomes the current one and the
 * listeners hear of it.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionChoiceTest {

    /**
     * One entry per callback in call order, "failed <code>" or "ok <size>", checked as a whole
     * after both fetches.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * The list from the most recent successful fetch.
     */
    private List<ILIotCountry> countries;

    @After
    public void tearDown() {
        // Clears the handler so later tests do not get this test's answers.
        IoTAPIClientImpl.setRequestHandler(null);
    }

    /**
     * Blocks until either callback fires, failing the test if none arrives within
     * TheProgram.WAIT_SECONDS.
     */
    private void fetch() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ILCountryManager.getInstance().getAppCountryList(new ICountryManager.ICountryListCallBack() {
            public void onSuccess(List<ILIotCountry> list) {
                countries = list;
                answers.add("ok " + list.size());
                done.countDown();
            }

            public void onFail(String region, int code, String message) {
                answers.add("failed " + code);
                done.countDown();
            }
        });
        assertTrue("the answer to the country list query", done.await(TheProgram.WAIT_SECONDS, TimeUnit.SECONDS));
    }

    @Test
    public void countryListFromCloudAndChosenCountry() throws Exception {
        // Every request throws, so the first fetch must fail; the answers list shows it with code
        // -1.
        IoTAPIClientImpl.setRequestHandler(request -> {
            throw new IOException("offline");
        });
        fetch();

        // Only the path region/country/list gets a 200 with two countries; any other path gets a
        // 404.
        IoTAPIClientImpl.setRequestHandler(request -> "region/country/list".equals(request.getPath())
                ? IoTAPIClientImpl.response(200, "[{\"areaName\":\"China\",\"code\":\"86\",\"domainAbbreviation\":\"CN\",\"isoCode\":\"CHN\"},"
                + "{\"areaName\":\"Germany\",\"code\":\"49\",\"domainAbbreviation\":\"DE\",\"isoCode\":\"DEU\"}]", "")
                : IoTAPIClientImpl.response(404, null, "unknown"));
        fetch();
        // "ok 2" after "failed -1" shows the failure was not kept and the list was fetched again.
        assertEquals("[failed -1, ok 2]", answers.toString());

        // Index 1 is Germany, as in the order of the JSON array.
        ILIotCountry germany = countries.get(1);
        assertEquals("Germany", germany.getAreaName());
        assertEquals("DE", germany.getDomainAbbreviation());

        List<String> heard = new ArrayList<>();
        // Records only the domain abbreviation of each country it hears of.
        ICountryManager.IUpdateCountryListener listener = country -> heard.add(country.getDomainAbbreviation());
        ILCountryManager.getInstance().registerUpdateCountryListener(listener);
        ILCountryManager.getInstance().setCountry(germany);

        assertNotNull(ILCountryManager.getInstance().getCountry());
        assertEquals("DE", ILCountryManager.getInstance().getCountry().getDomainAbbreviation());
        // Heard exactly once, and already by the time setCountry returns.
        assertEquals("[DE]", heard.toString());
    }
}
