/*
 * Builds ViewModel instances, passing an Application to classes that extend ApplicationViewModel
 * and sending other classes to ViewModelUtils.createDefault. The Application comes from the
 * constructor when one was given. Otherwise the two-argument create looks it up in the
 * CreationExtras map under applicationKey. Both create overloads end in instantiate, which sends
 * each reflection failure to InstantiationErrors.fail.
 */
package unnamed;

import android.app.Application;

import androidx.lifecycle.ViewModel;

import java.lang.reflect.InvocationTargetException;

public final class AndroidViewModelFactory extends ViewModelFactoryBase {
    public final Application application;
    public static AndroidViewModelFactory sInstance;
    public static final ValueType applicationKey = new ValueType((byte) 24);

    public AndroidViewModelFactory(Application application) {
        this.application = application;
    }

    @Override
    public final ViewModel create(Class modelClass, CreationExtras extras) {
        // A factory built with an Application ignores the extras and delegates to the one-argument
        // create.
        if (application != null) {
            return create(modelClass);
        } else {
            ValueType key = applicationKey;
            Application application = (Application) extras.map.get(key);
            if (application != null) {
                return instantiate(modelClass, application);
            } else {
                // With no Application from either source, only classes outside
                // ApplicationViewModel can still be made; the null return is reached only if
                // throwIllegalArgument returns.
                if (ApplicationViewModel.class.isAssignableFrom(modelClass)) {
                    ErrorLog.throwIllegalArgument("CreationExtras must have an application by `APPLICATION_KEY`");
                    return null;
                } else {
                    return ViewModelUtils.createDefault(modelClass);
                }
            }
        }
    }

    @Override
    public final ViewModel create(Class modelClass) {
        Application application = this.application;
        if (application != null) {
            return instantiate(modelClass, application);
        } else {
            // The one-argument overload depends on the constructor's Application, because it has
            // no extras to search.
            ErrorReporter.throwUnsupported("AndroidViewModelFactory constructed with empty constructor works only with create(modelClass: Class<T>, extras: CreationExtras).");
            return null;
        }
    }

    public final ViewModel instantiate(Class modelClass, Application application) {
        // An ApplicationViewModel subclass is built through getConstructor(Application.class), so
        // it must declare a public constructor taking exactly one Application.
        if (ApplicationViewModel.class.isAssignableFrom(modelClass)) {
            ViewModel viewModel;
            try {
                viewModel = (ViewModel) modelClass.getConstructor(Application.class).newInstance(application);
            } catch (NoSuchMethodException exception) {
                // All four reflection failures take the same route; each null return follows only
                // if fail returns.
                InstantiationErrors.fail("Cannot create an instance of ", modelClass, exception);
                return null;
            } catch (IllegalAccessException exception) {
                InstantiationErrors.fail("Cannot create an instance of ", modelClass, exception);
                return null;
            } catch (InstantiationException exception) {
                InstantiationErrors.fail("Cannot create an instance of ", modelClass, exception);
                return null;
            } catch (InvocationTargetException exception) {
                InstantiationErrors.fail("Cannot create an instance of ", modelClass, exception);
                return null;
            }
            return viewModel;
        } else {
            return ViewModelUtils.createDefault(modelClass);
        }

    }
}
