package com.melvirex.sdk.queue;

import android.content.Context;

import com.ralnevan.sdk.db.TaskTable;

/**
 * The table holding the registration queue.
 */
public final class RegistrationQueue extends TaskTable {

	
    /**
     * Default Constructor
     * @param context The application context.
     */
    RegistrationQueue(Context context) {
        super(context);
    }
    
    /**
     * public method to return the table name
     */
    @Override
    public final String getTableName() {
        // Rows are stored under this name; changing it points the queue at a different table.
        return "RegistrationQueue";
    }
    
    
}
