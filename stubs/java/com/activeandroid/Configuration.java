// A stand-in for ActiveAndroid, which the registry does not serve: only the members this app calls.
package com.activeandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The application context and the model classes whose tables the database holds.
 */
public class Configuration {

    final Context context;
    final List<Class<? extends Model>> modelClasses;

    Configuration(Context context, List<Class<? extends Model>> modelClasses) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.modelClasses = modelClasses;
    }

    public static class Builder {
        private final Context context;
        private final List<Class<? extends Model>> modelClasses = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addModelClass(Class<? extends Model> modelClass) {
            modelClasses.add(modelClass);
            return this;
        }

        public Configuration create() {
            return new Configuration(context, new ArrayList<>(modelClasses));
        }
    }
}
