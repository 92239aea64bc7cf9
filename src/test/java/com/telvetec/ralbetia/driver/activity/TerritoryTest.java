/*
 * Robolectric tests of choosing a territory. Each test first uses addNorthValley to copy the
 * server's first territory into a second one, North Valley, and can clear the driver's current
 * territory; it then signs in. A driver without a territory is sent from MainActivity to
 * TerritoryActivity, picks a row, and returns to an itinerary whose requests name the chosen
 * territory. A driver who has a territory gets it back after a restart. The search list filters by
 * the start of a name or tag and leaves out the current territory.
 */
package com.telvetec.ralbetia.driver.activity;

import static com.telvetec.ralbetia.driver.StandIn.DRIVER;
import static com.telvetec.ralbetia.driver.StandIn.PASSWORD;
import static com.telvetec.ralbetia.driver.StandIn.await;
import static com.telvetec.ralbetia.driver.StandIn.awaitIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.StandIn;
import com.telvetec.ralbetia.driver.screen.itinerary.ItineraryFragment;
import com.telvetec.ralbetia.driver.screen.parameters.TerritoryActivity;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A driver of several territories chooses the one to work in. */
@RunWith(RobolectricTestRunner.class)
public class TerritoryTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void driverWithoutATerritoryChoosesOneAndThenWorksInIt() {
        addNorthValley(true);
        SplashActivity splash = StandIn.signIn(DRIVER, PASSWORD);
        // MainActivity is built from the intent that the splash started, as the system would
        // launch it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, awaitIntent(splash)).setup();
        Intent choose = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(TerritoryActivity.class.getName(), choose.getComponent().getClassName());
        // Main is paused and stopped while TerritoryActivity covers it, then restarted and resumed
        // after the choice.
        main.pause().stop();

        TerritoryActivity territories = Robolectric.buildActivity(TerritoryActivity.class, choose).setup().get();
        RecyclerView list = territories.findViewById(R.id.territory_recyclerView);
        // With no current territory nothing is left out, so both Demo City and North Valley are
        // listed.
        assertEquals(2, list.getAdapter().getItemCount());
        View validate = territories.findViewById(R.id.territory_button_validate);
        // Validation stays disabled until a row is picked.
        assertFalse(validate.isEnabled());
        // Position 1 is North Valley, which addNorthValley appended after Demo City.
        View north = list.findViewHolderForAdapterPosition(1).itemView;
        north.performClick();
        // the picked row is tinted, the other is not
        assertEquals(territories.getColor(R.color.colorPrimaryExtraLight), ((ColorDrawable) north.getBackground().getCurrent()).getColor());
        assertEquals(0, ((ColorDrawable) list.findViewHolderForAdapterPosition(0).itemView.getBackground().getCurrent()).getAlpha());
        validate.performClick();
        assertTrue(territories.isFinishing());

        // back on the main screen, which now shows the itinerary; requests name the territory
        main.restart().resume();
        // Runs the posted main-thread work, such as the fragment change, before the container is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof ItineraryFragment);
        assertEquals("north_valley", RalbetiaRestClient.getServerTerritory());
    }

    @Test
    public void theDriversTerritoryIsAppliedAgainWhenTheAppStartsAgain() throws Exception {
        addNorthValley(false);
        StandIn.signIn(DRIVER, PASSWORD);

        StandIn.awaitStarted(StandIn.restart());

        // After the restart, the driver's own territory is selected again, not the one that was
        // added.
        assertEquals("demo_city", RalbetiaRestClient.getServerTerritory());
    }

    @Test
    public void searchMatchesTheStartOfANameOrTagAndLeavesOutTheCurrentTerritory() {
        addNorthValley(false);
        StandIn.signIn(DRIVER, PASSWORD);
        TerritoryActivity territories = Robolectric.buildActivity(TerritoryActivity.class).setup().get();
        RecyclerView list = territories.findViewById(R.id.territory_recyclerView);
        View noResult = territories.findViewById(R.id.territory_textView_no_result);
        // Demo City, the driver's current territory, is not offered
        assertEquals(1, list.getAdapter().getItemCount());

        // "val" starts the second word of North Valley but not its name or its tag, so no row
        // matches and the no-result text shows.
        search(territories, "val", 0);
        assertEquals(View.VISIBLE, noResult.getVisibility());
        // "rur" matches only through the tag "rural".
        search(territories, "rur", 1);
        assertEquals(View.GONE, noResult.getVisibility());
        // "demo" would match Demo City, but that row is left out as the current territory.
        search(territories, "demo", 0);
        // Upper-case "NOR" still finds North Valley, so matching ignores case.
        search(territories, "NOR", 1);
    }

    /** A second territory, North Valley (tag "rural"); with noCurrent the driver has no territory of their own. */
    private void addNorthValley(boolean noCurrent) {
        standIn.change(state -> {
            JsonArray locals = state.getAsJsonObject("parameters").getAsJsonArray("locals");
            // A deep copy, so setting area_name below does not also rename the first territory
            // through a shared geography object.
            JsonObject north = locals.get(0).getAsJsonObject().deepCopy();
            north.addProperty("territory_key", "north_valley");
            north.getAsJsonObject("geography").addProperty("area_name", "North Valley");
            JsonArray tags = new JsonArray();
            tags.add(new JsonPrimitive("rural"));
            north.add("territory_tags", tags);
            locals.add(north);
            if (noCurrent) {
                // The property is set to JSON null rather than removed.
                state.getAsJsonArray("drivers").get(0).getAsJsonObject().add("current_territory", JsonNull.INSTANCE);
            }
        });
    }

    private static void search(TerritoryActivity territories, String text, int rows) {
        ((EditText) territories.findViewById(R.id.territory_editText_search)).setText(text);
        RecyclerView list = territories.findViewById(R.id.territory_recyclerView);
        // The row count is polled until it reaches rows, instead of being read once after setText.
        await(() -> list.getAdapter().getItemCount() == rows);
    }
}
