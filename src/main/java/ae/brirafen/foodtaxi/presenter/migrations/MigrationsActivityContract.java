/*
 * Contract for the migration screen: the presenter takes a list of orders, and the view receives
 * per-order progress counts and a final success or error message.
 */
package ae.brirafen.foodtaxi.presenter.migrations;

import ae.brirafen.foodtaxi.model.Order;

import java.util.List;

public class MigrationsActivityContract {

    public interface ActivityView {

        void setProgressValue(int value);

        void onMigratedSuccessfully();

        void onMigrateFailed(String error);

    }

    public interface Presenter {

        void migrate(List<Order> orders);
    }

}
