/*
 * Drives the address screens (the list, the confirm-delete dialog and the new/edit form) as a
 * signed-up user would, then checks the server's address data through `post` with `token()`. Each
 * test signs up and seeds addresses straight through `/api/address/update` with `addAddress`. It
 * reaches `DirectionActivity` through `MainActivity`, the profile tab and the settings screen,
 * using `openAddresses` and `fromProfile`. Each tap's started intent is taken with
 * `getNextStartedActivity` and, where the next screen matters, rebuilt with
 * `Robolectric.buildActivity` so that screen gets exactly that intent. Answers arrive
 * asynchronously, so assertions are gated by `waitFor` conditions on adapter counts, dialog
 * contents or `isFinishing`.
 */
package com.example.alexa.ole;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.example.alexa.ole.view.DirectionActivity;
import com.example.alexa.ole.view.MainActivity;
import com.example.alexa.ole.view.NewDirectionActivity;
import com.example.alexa.ole.view.SettingActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressTest extends StandInTest {

    @Test
    public void addressesListDeleteAndOpenForEditing() {
        // Sign up first, because `addAddress` sends `token()` with every seeding request.
        signUp();
        addAddress("Ana Pérez", "Calle Mayor 1");
        // The second id is kept because, once row 0 is deleted, it is the one address expected to
        // remain and the one both edit intents must carry.
        String second = addAddress("Luis Gómez", "Avenida del Puerto 7");
        DirectionActivity list = openAddresses().get();
        RecyclerView recycler = list.findViewById(R.id.recycler_direction);
        // The adapter is checked for null before its count, since it is only set once the list
        // answer arrives.
        waitFor(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 2);
        assertTrue(texts(list).containsAll(Arrays.asList("Ana Pérez", "Luis Gómez", "Getafe", "Calle Mayor 1")));

        // The delete icon only opens an `AlertDialog`; nothing is removed until its positive
        // button is clicked.
        row(recycler, 0).findViewById(R.id.iv_btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> recycler.getAdapter().getItemCount() == 1);
        // Reading the list back from the server confirms the delete reached it and removed the
        // first seeded address, not just the row.
        JsonArray left = post("/api/address/list", "token", token()).getAsJsonArray("data");
        assertEquals(1, left.size());
        assertEquals(second, left.get(0).getAsJsonObject().get("addressId").getAsString());
        assertFalse(texts(list).contains("Ana Pérez"));

        // Both the row and its radio button start `NewDirectionActivity` with an `updateAddress`
        // bundle; `getNextStartedActivity` consumes each intent, so each tap is checked against
        // its own.
        row(recycler, 0).performClick();
        Bundle edit = shadowOf(list).getNextStartedActivity().getBundleExtra("updateAddress");
        assertEquals(second, edit.getString("eAddressId"));
        row(recycler, 0).findViewById(R.id.rdb_card_address).performClick();
        Intent byRadio = shadowOf(list).getNextStartedActivity();
        assertEquals(NewDirectionActivity.class.getName(), byRadio.getComponent().getClassName());
        assertEquals(second, byRadio.getBundleExtra("updateAddress").getString("eAddressId"));

        // The new-address button starts the same form with no extras at all, unlike the two edit
        // taps above.
        list.findViewById(R.id.btn_new_direction).performClick();
        Intent empty = shadowOf(list).getNextStartedActivity();
        assertEquals(NewDirectionActivity.class.getName(), empty.getComponent().getClassName());
        assertNull(empty.getExtras());
    }

    @Test
    public void newAddressIsSavedAsTheOneDefaultAndEdited() {
        signUp();
        String old = addAddress("Ana Pérez", "Calle Mayor 1");
        // The controller is kept so the list can be paused and resumed later, after which it is
        // expected to show the new address.
        ActivityController<DirectionActivity> listController = openAddresses();
        DirectionActivity list = listController.get();
        list.findViewById(R.id.btn_new_direction).performClick();
        // The form is built from the intent the button started, so it runs exactly as the list
        // launched it.
        NewDirectionActivity form = Robolectric.buildActivity(NewDirectionActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();

        // `pick` returns the dialog's items: first the provinces, then only the cities of the
        // chosen province.
        assertEquals(Arrays.asList("Madrid", "Barcelona", "Valencia", "Ceuta"), pick(form, R.id.frame_province, "Valencia"));
        assertEquals(Arrays.asList("Valencia", "Gandía"), pick(form, R.id.frame_city, "Gandía"));
        fill(form, "Marta Ruiz", "600123456", "Calle del Mar 3", "46700");
        ((Switch) form.findViewById(R.id.switch_address)).setChecked(true);
        form.findViewById(R.id.btn_save_direction).performClick();
        // The form finishes only after the server answers the save, so the toast and the server
        // state are read after that.
        waitFor(form::isFinishing);
        assertEquals("Dirección guardada", ShadowToast.getTextOfLatestToast());

        // The area is the province name and the city name joined by a space, here "Valencia
        // Gandía".
        JsonObject def = post("/api/address/getDefault", "token", token()).getAsJsonObject("data");
        assertEquals("Calle del Mar 3", def.get("address").getAsString());
        assertEquals("Valencia Gandía", def.get("area").getAsString());
        // Pausing and resuming the list makes it load again, and it must then hold both addresses.
        listController.pause().resume();
        RecyclerView recycler = list.findViewById(R.id.recycler_direction);
        waitFor(() -> recycler.getAdapter().getItemCount() == 2);
        assertTrue(texts(list).contains("Calle del Mar 3"));
        JsonObject first = post("/api/address/list", "token", token()).getAsJsonArray("data").get(0).getAsJsonObject();
        // Saving the new address as default clears the old one's flag; id and flag are joined into
        // one string, e.g. id + " 0", so a mismatch shows both.
        assertEquals(old + " 0", first.get("addressId").getAsString() + " " + first.get("defaultFlag").getAsString());

        // The new address is row 1, after the old one; its edit form must open with the default
        // switch already on.
        row(recycler, 1).performClick();
        NewDirectionActivity edit = Robolectric.buildActivity(NewDirectionActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertTrue(((Switch) edit.findViewById(R.id.switch_address)).isChecked());
        ((EditText) edit.findViewById(R.id.edt_street)).setText("Calle del Mar 5");
        edit.findViewById(R.id.btn_save_direction).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Dirección actualizada", ShadowToast.getTextOfLatestToast());
        def = post("/api/address/getDefault", "token", token()).getAsJsonObject("data");
        assertEquals("Calle del Mar 5", def.get("address").getAsString());
        assertEquals(2, post("/api/address/list", "token", token()).getAsJsonArray("data").size());
    }

    @Test
    public void blankFieldsAreRefusedAndAProvinceWithoutCitiesIsItsOwnCity() {
        signUp();
        // The form is opened with a bare intent, as for a new address.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewDirectionActivity.class);
        NewDirectionActivity form = Robolectric.buildActivity(NewDirectionActivity.class, intent).setup().get();
        // All four text fields are filled but no province or city is picked, so the save is
        // refused with the blank-fields toast and the form stays open.
        fill(form, "Marta Ruiz", "600123456", "Calle Real 2", "51001");
        form.findViewById(R.id.btn_save_direction).performClick();
        assertEquals(form.getString(R.string.blanck_fields), ShadowToast.getTextOfLatestToast());

        assertFalse(form.isFinishing());

        // A new province leaves its city to be picked again.
        pick(form, R.id.frame_province, "Valencia");
        pick(form, R.id.frame_city, "Gandía");
        pick(form, R.id.frame_province, "Ceuta");
        form.findViewById(R.id.btn_save_direction).performClick();
        // A count of two toasts means this save was refused too, because the city was cleared when
        // the province changed.
        assertEquals(2, ShadowToast.shownToastCount());
        // Ceuta's city dialog offers the province itself as its only city.
        assertEquals(Arrays.asList("Ceuta"), pick(form, R.id.frame_city, "Ceuta"));
        form.findViewById(R.id.btn_save_direction).performClick();
        waitFor(form::isFinishing);
        // Index 0 is the only address this new user has.
        JsonObject saved = post("/api/address/list", "token", token()).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("51", saved.get("cityId").getAsString());
        assertEquals("Ceuta Ceuta", saved.get("area").getAsString());
    }

    /** MainActivity → profile tab → settings → addresses, as the user goes. */
    static ActivityController<DirectionActivity> openAddresses() {
        // The settings screen is built from the intent that the profile's settings entry started,
        // then its address button starts the list.
        Activity settings = Robolectric.buildActivity(SettingActivity.class, fromProfile(R.id.btn_settings)).setup().get();
        settings.findViewById(R.id.btnDirection).performClick();
        // The controller is returned rather than the activity, so callers can drive its lifecycle,
        // e.g. pause and resume.
        return Robolectric.buildActivity(DirectionActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
    }

    /**
     * Returns the intent that tapping the profile entry `entry` started, without launching it.
     */
    static Intent fromProfile(int entry) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(R.id.navigation_profile);
        // The profile tab's views exist only after the tab switch has been carried out, so the
        // entry is awaited before it is clicked.
        waitFor(() -> main.findViewById(entry) != null);
        main.findViewById(entry).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The recycler is measured and laid out out to 1000 by 3000 first, because a `RecyclerView`
     * creates view holders only during layout; without this the lookup finds no holder.
     */
    static View row(RecyclerView recycler, int position) {
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 3000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the province or city dialog (once the areas have arrived), answers its items and picks one. */
    private static List<String> pick(NewDirectionActivity form, int frame, String choice) {
        // The list is cleared on each evaluation so that only the latest dialog's items are
        // returned.
        List<String> items = new ArrayList<>();
        waitFor(() -> {
            form.findViewById(frame).performClick();
            ListView view = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            items.clear();
            for (int i = 0; i < view.getAdapter().getCount(); i++) {
                items.add(view.getAdapter().getItem(i).toString());
            }
            // Until the areas arrive the dialog has no items; it is dismissed so that the next
            // evaluation of the condition opens a fresh dialog.
            if (items.isEmpty()) {
                ShadowDialog.getLatestDialog().dismiss();
            }
            return !items.isEmpty();
        });
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, items.indexOf(choice), 0);
        return items;
    }

    /**
     * Fills receiver, phone, street and postal code; the province and city are chosen separately
     * with `pick`.
     */
    private static void fill(NewDirectionActivity form, String man, String phone, String street, String postcode) {
        ((EditText) form.findViewById(R.id.edt_receiver)).setText(man);
        ((EditText) form.findViewById(R.id.edt_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.edt_street)).setText(street);
        ((EditText) form.findViewById(R.id.edt_postal_code)).setText(postcode);
    }

    /**
     * Seeds an address straight through the API with a fixed phone, province, city and postcode
     * and `defaultFlag` "1", and returns the `addressId` the server assigned.
     */
    private static String addAddress(String man, String street) {
        return post("/api/address/update", "man", man, "phone", "611222333", "provinceId", "28", "cityId", "2802",
                "address", street, "postcode", "28901", "defaultFlag", "1", "token", token())
                .getAsJsonObject("data").get("addressId").getAsString();
    }
}
