package ae.brirafen.foodtaxi.view.admin.users;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.RestaurantDetailsModel;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.view.admin.AdminTestKit;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UsersListActivityTest extends AdminTestKit {

    @Test
    public void listsFiltersSearchesSortsAndOpensEachEditor() {
        signInAdmin();
        String driver = createUser("zed@foodtaxi.ae", "secret1", "Driver", new DriverDetailsModel());
        String restaurant = createUser("bob@foodtaxi.ae", "secret1", "Restaurant", new RestaurantDetailsModel());
        String blocked = createUser("amy@foodtaxi.ae", "secret1", "Driver", new DriverDetailsModel());
        db("UsersProfile/" + blocked + "/blocked").setValue(true);

        UsersListActivity activity = Robolectric.buildActivity(UsersListActivity.class).setup().get();
        settle();
        RecyclerView users = list(activity, R.id.recycler_list_view);
        assertEquals(4, users.getChildCount());
        assertEquals("Admin admin@foodtaxi.ae", name(users, 0));
        assertEquals("Driver amy@foodtaxi.ae", name(users, 1));
        assertEquals(View.VISIBLE, users.getChildAt(1).findViewById(R.id.status_view).getVisibility());

        ((Spinner) activity.findViewById(R.id.spinner_role)).setSelection(2);  // Driver
        settle();
        users = list(activity, R.id.recycler_list_view);
        assertEquals(2, users.getChildCount());
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("ZED", false);
        users = list(activity, R.id.recycler_list_view);
        assertEquals(1, users.getChildCount());
        users.getChildAt(0).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditDriverProfileActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(driver, edit.getStringExtra("user_id"));

        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("", false);
        ((Spinner) activity.findViewById(R.id.spinner_role)).setSelection(3);  // Restaurant
        settle();
        list(activity, R.id.recycler_list_view).getChildAt(0).performClick();
        edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditRestaurantProfileActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(restaurant, edit.getStringExtra("user_id"));

        activity.findViewById(R.id.add_btn).performClick();
        assertEquals(CreateUserActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.name_tv)).getText().toString();
    }
}
