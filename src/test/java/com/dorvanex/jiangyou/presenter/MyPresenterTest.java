/*
 * Calls MyPresenter directly against the test server and records its MyInterfaces callbacks as
 * strings prefixed with chenggong or shibai, so each test reads the outcome from results. It
 * covers a successful POST, a refused connection after the server stops, and cancelling with
 * setonDestroy before any answer.
 */
package com.dorvanex.jiangyou.presenter;

import com.dorvanex.jiangyou.AppTestCase;
import com.dorvanex.jiangyou.api.APIs;
import com.dorvanex.jiangyou.retrofit.MyInterfaces;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyPresenterTest extends AppTestCase {
    private final List<String> results = new ArrayList<>();
    /**
     * Callbacks are appended in arrival order; the tests read only the first entry, or that there
     * is none.
     */
    private final MyInterfaces record = new MyInterfaces() {
        @Override
        public void chenggong(String s) {
            results.add("chenggong " + s);
        }

        @Override
        public void shibai(String s) {
            results.add("shibai " + s);
        }
    };

    @Test
    public void postReachesTheServerAndAnswersOnTheMainThread() {
        new MyPresenter<>().postFlyRoutePreContent(APIs.regCaptcha, Collections.singletonMap("mobile", "13800000009"), record);
        until(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).startsWith("chenggong {\"errno\":0"));
        // The server stored a six-digit code for the mobile, which shows the form field reached
        // it.
        assertEquals(6, server.lastCode("13800000009").length());
    }

    @Test
    public void refusedConnectionReachesShibai() {
        server.stop();
        new MyPresenter<>().getPreContent(APIs.newIndex, record);
        until(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).startsWith("shibai Failed to connect"));
    }

    @Test
    public void nothingArrivesAfterSetonDestroy() {
        MyPresenter<Object> presenter = new MyPresenter<>();
        presenter.getPreContent(APIs.newIndex, record);
        // setonDestroy right after the request must drop every later callback, so results stays
        // empty even after settle.
        presenter.setonDestroy();
        settle();
        assertEquals(Collections.emptyList(), results);
    }
}
