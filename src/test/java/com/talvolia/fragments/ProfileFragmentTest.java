/*
 * Drives ProfileFragment the way its info rows do, by sending the local click broadcast with a row
 * id, then checks which editor activity, if any, the fragment starts. The fragment is attached to
 * a plain activity and given a person with one phone, so phone index 0 exists.
 */
package com.talvolia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mivaren.context.IdentityHuman;
import com.talvolia.activities.AddAddressActivity;
import com.talvolia.activities.AddPhoneActivity;
import com.talvolia.datamodel.BWHumanIdentity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The profile rows' click ids: 10000 adds a phone, 10001.. edit phone id - 10001, 20000 adds an
 * address, and ids outside the ranges open nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    private static void click(AppCompatActivity activity, int id) {
        // The same action and extra a row click sends; the fragment reads the clicked row's id
        // from the extra.
        Intent intent = new Intent("InfoItemTextFragmentAction");
        intent.putExtra("InfoItemTextFragmentExtraClickId", id);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        // The broadcast is delivered on the main looper, so idling it runs the fragment's receiver
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clickIdsOpenThePhoneAndAddressEditors() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ProfileFragment fragment = new ProfileFragment();
        // commitNow attaches the fragment at once, so its views and receiver exist before
        // setIdentity.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setIdentity(new BWHumanIdentity(new IdentityHuman(new JSONObject(
                "{\"id\":7,\"firstName\":\"Ann\",\"phones\":[{\"number\":\"555-0100\"}]}"))), false);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);

        // Field "1" holds the first name from the JSON.
        assertEquals("Ann", fragment.getFieldValue("1"));

        // 1000000 is outside every range, so nothing is started.
        click(activity, 1000000);
        assertNull(shadow.getNextStartedActivity());

        // 10001 edits the phone at index 10001 − 10001 = 0, so the started intent carries that
        // phone.
        click(activity, 10001);
        Intent edit = shadow.getNextStartedActivity();
        assertEquals(AddPhoneActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(true, edit.hasExtra("KEY_PHONE_TO_UPDATE"));

        // 20000 opens the address editor with no address to update.
        click(activity, 20000);
        Intent add = shadow.getNextStartedActivity();
        assertEquals(AddAddressActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(false, add.hasExtra("KEY_ADDRESS_TO_UPDATE"));
    }
}
