/*
 * Sorts orders newest first by comparing their creation timestamps with the arguments swapped.
 */
package ae.brirafen.foodtaxi.firebase;

import ae.brirafen.foodtaxi.model.Order;

import java.util.Comparator;
import java.util.Date;

public class OrderSort implements Comparator<Order> {
    @Override
    public int compare(Order o1, Order o2) {
        Date date_one = new Date(o2.getOrder_creation_date());
        Date date_two = new Date(o1.getOrder_creation_date());

        // Example: o1 created at 200 and o2 at 100 gives 100 compared with 200, which is negative,
        // so o1 comes first.
        return date_one.compareTo(date_two);
    }
}
