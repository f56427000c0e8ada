package com.mellador.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellador.vivo.callback.SdkInitCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void agreeingToThePrivacyPromptInitialisesTheAds() throws Exception {
        final List<String> results = new ArrayList<>();
        VivoSdk.registerSdkInitCallback(new SdkInitCallback() {
            @Override
            public void onSdkInit(boolean success, String message) {
                results.add(success + ":" + message);
            }
        });
        Player player = new Player().start();
        assertTrue(Player.texts(player.showingDialogs().get(0).getWindow().getDecorView()).contains("Agree"));
        assertTrue(results.isEmpty());
        player.tap("Agree");
        assertEquals("[true:]", results.toString());
    }
}
