package br.com.syvinix.types;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * AppCompatActivity that holds its ORMLite helper from onCreate to onDestroy. The helper comes
 * from OpenHelperManager, which shares one instance among its users and closes it when the last
 * one releases it. Its class is the type argument H that the subclass declares.
 */
public abstract class OrmLiteBaseAppCompatActivity<H extends OrmLiteSqliteOpenHelper> extends AppCompatActivity {

    private volatile H helper;

    /**
     * Only valid between onCreate and onDestroy.
     */
    public H getHelper() {
        if (helper == null) {
            throw new IllegalStateException("Helper is only available between onCreate and onDestroy");
        }
        return helper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate, so fragments restored there can already use it.
        if (helper == null) {
            helper = OpenHelperManager.getHelper(this, getHelperClass());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            OpenHelperManager.releaseHelper();
            helper = null;
        }
    }

    /**
     * Walks up from the concrete class to the first generic superclass whose type argument is an
     * OrmLiteSqliteOpenHelper, e.g. DatabaseHelper for MainActivity.
     */
    @SuppressWarnings("unchecked")
    private Class<H> getHelperClass() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) superType).getActualTypeArguments()) {
                    if (arg instanceof Class && OrmLiteSqliteOpenHelper.class.isAssignableFrom((Class<?>) arg)) {
                        return (Class<H>) arg;
                    }
                }
            }
        }
        throw new IllegalStateException(getClass() + " names no OrmLiteSqliteOpenHelper type argument");
    }

}
