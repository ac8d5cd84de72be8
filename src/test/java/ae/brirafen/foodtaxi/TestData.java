package ae.brirafen.foodtaxi;

import ae.brirafen.foodtaxi.model.UserModel;

import android.os.AsyncTask;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ThreadPoolExecutor;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each starts with empty Firebase stand-ins (Robolectric keeps static state
 * between tests), makes its data through them, and lets the app's callbacks run with flush().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestData {

    @Before
    public void emptyTheBackend() throws Exception {
        for (Class<?> backend : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class, FirebaseStorage.class}) {
            java.lang.reflect.Field instance = backend.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Creates an Auth account and its UsersProfile/<uid>, then signs out. Returns the uid. */
    public static String createUser(String email, String password, String role, Object otherDetails) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, password);
        String uid = auth.getCurrentUser().getUid();
        UserModel user = new UserModel();
        user.setuId(uid);
        user.setFullName(role + " " + email);
        user.setUserName(email);
        user.setUserRole(role);
        user.setOtherDetails(otherDetails);
        FirebaseDatabase.getInstance().getReference().child("UsersProfile").child(uid).setValue(user);
        auth.signOut();
        flush();
        return uid;
    }

    /** Runs the main looper and waits for AsyncTasks until nothing is left to do. */
    public static void flush() {
        for (int i = 0; i < 2000; i++) {
            shadowOf(getMainLooper()).idle();
            if (asyncTasksDone() && shadowOf(getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("the app did not settle");
    }

    // Every task handed to AsyncTask's pool has finished (its result is then posted to the main
    // looper), and its serial executor holds none in hand.
    private static boolean asyncTasksDone() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        try {
            java.lang.reflect.Field active = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
            active.setAccessible(true);
            return pool.getTaskCount() == pool.getCompletedTaskCount() && active.get(AsyncTask.SERIAL_EXECUTOR) == null;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
