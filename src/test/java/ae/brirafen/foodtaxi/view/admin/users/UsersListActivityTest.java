/*
 * Tests UsersListActivity as a signed-in admin. With four users in place, one of them blocked, it
 * filters by the role spinner and searches by text. It checks the blocked mark and the order of
 * the rows, and that each row opens the editor for its role and the add button opens
 * CreateUserActivity. The second test shows that one unreadable record makes the screen show a
 * failure with an empty list.
 */
package ae.brirafen.foodtaxi.view.admin.users;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.*;
import ae.brirafen.foodtaxi.view.admin.AdminTestKit;

import android.support.v7.widget.*;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.*;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class UsersListActivityTest extends AdminTestKit {

    /**
     * Sets the role filter first and flushes so it has loaded, then sets the search text without
     * submitting it.
     */
    private static RecyclerView show(UsersListActivity activity, int role, String query) {
        ((Spinner) activity.findViewById(R.id.spinner_role)).setSelection(role);
        flush();
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery(query, false);
        return list(activity, R.id.recycler_list_view);
    }

    @Test
    public void listsFiltersSearchesSortsAndOpensEachEditor() {
        signInAdmin();
        String driver = user("zed", "Driver", new DriverDetailsModel());
        String restaurant = user("bob", "Restaurant", new RestaurantDetailsModel());
        String blocked = user("amy", "Driver", new DriverDetailsModel());
        db("UsersProfile/" + blocked + "/blocked").setValue(true);

        UsersListActivity activity = Robolectric.buildActivity(UsersListActivity.class).setup().get();
        flush();
        RecyclerView users = show(activity, 0, "");
        // The four users are the admin, zed, bob and amy.
        assertEquals(4, users.getChildCount());
        // amy comes second, which fits a sort by full name: Admin admin, Driver amy, Driver zed,
        // Restaurant bob. Being blocked, amy shows the status mark.
        assertEquals("Driver amy@foodtaxi.ae", ((TextView) users.getChildAt(1).findViewById(R.id.name_tv)).getText().toString());
        assertEquals(View.VISIBLE, users.getChildAt(1).findViewById(R.id.status_view).getVisibility());
        // Only zed and amy are drivers.
        assertEquals(2, show(activity, 2, "").getChildCount());  // Driver

        // "ZED" still finds zed, so the search ignores case.
        show(activity, 2, "ZED").getChildAt(0).performClick();
        assertEquals(driver, started(activity, EditDriverProfileActivity.class).getStringExtra("user_id"));
        show(activity, 3, "").getChildAt(0).performClick();  // Restaurant
        assertEquals(restaurant, started(activity, EditRestaurantProfileActivity.class).getStringExtra("user_id"));
        activity.findViewById(R.id.add_btn).performClick();
        started(activity, CreateUserActivity.class);
    }

    @Test
    public void aRecordThatCannotBeReadShowsTheFailureNotAShortList() {
        signInAdmin();
        String driver = user("zed", "Driver", new DriverDetailsModel());
        // Text where a date value is expected leaves this record unreadable.
        db("UsersProfile/" + driver + "/createdOn").setValue("yesterday");
        UsersListActivity activity = Robolectric.buildActivity(UsersListActivity.class).setup().get();
        flush();
        assertEquals("Can't get users list", ((TextView) activity.findViewById(R.id.progress_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_tv).getVisibility());
        assertEquals(0, list(activity, R.id.recycler_list_view).getChildCount());
    }
}
