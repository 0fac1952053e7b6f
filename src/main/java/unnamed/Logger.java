/*
 * Minimal tree-based logger: log forwards a message to every planted Tree, and each tree formats
 * it and hands it to its own writeLog. Planting copies the tree list into a volatile array under a
 * lock, so logging reads a snapshot without locking and a tree planted during a call misses only
 * that call.
 */
package unnamed;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public final class Logger {

    private static final Tree[] NO_TREES = new Tree[0];
    /**
     * Guarded by its own monitor; only plant touches it.
     */
    private static final List<Tree> TREE_LIST = new ArrayList<Tree>();

    /**
     * Log a log message with optional format args.
     */
    public static void log(@NonNls final String message, Object... arguments) {
        // With no trees planted this does nothing.
        forest.log(message, arguments);
    }

    /**
     * Adds a tree that receives every later log call.
     */
    public static void plant(Tree tree) {
        synchronized (TREE_LIST) {
            TREE_LIST.add(tree);
            // Replaces the array instead of changing it, so a log loop already iterating the old
            // array is unaffected.
            trees = TREE_LIST.toArray(new Tree[TREE_LIST.size()]);
        }
    }

    /**
     * A facade for handling log messages.
     */
    public static abstract class Tree {
        final ThreadLocal<String> explicitTag = new ThreadLocal<String>();

        /**
         * A tag stored for the current thread is used once and then removed, so it applies to a
         * single call.
         */
        String popTag() {
            String tag = explicitTag.get();
            if (tag != null) {
                explicitTag.remove();
            }
            return tag;
        }

        public void log(String message, Object... args) {
            // Every message through this entry point is logged at ERROR priority with no
            // throwable.
            logInternal(Log.ERROR, null, message, args);
        }

        @Deprecated
        protected boolean isLoggable(int priority) {
            return true;
        }

        protected boolean isLoggableWithTag(String tag, int priority) {
            return isLoggable(priority);
        }

        private void logInternal(int priority, Throwable t, String message, Object... args) {
            String tag = popTag();
            if (isLoggableWithTag(tag, priority)) {
                // An empty message is treated as null, and a null message with no throwable writes
                // nothing.
                if (message != null && message.length() == 0) message = null;
                if (message == null) {
                    if (t == null) return;
                    message = stackTraceToString(t);
                } else {
                    // Arguments go through String.format only when some were passed, so a bare
                    // message containing % is written as is.
                    if (args.length > 0) message = formatMessage(message, args);
                    if (t != null) message += "\n" + stackTraceToString(t);
                }
                writeLog(priority, tag, message, t);
            }
        }

        protected String formatMessage(String message, Object[] args) {
            return String.format(message, args);
        }

        private String stackTraceToString(Throwable t) {
            StringWriter sw = new StringWriter(256);
            PrintWriter pw = new PrintWriter(sw, false);
            t.printStackTrace(pw);
            pw.flush();
            return sw.toString();
        }

        protected abstract void writeLog(int priority, String tag, String message, Throwable t);
    }

    private static final Tree forest = new Tree() {
        @Override
        public void log(String message, Object... args) {
            Tree[] trees = Logger.trees;
            for (Tree tree : trees) {
                tree.log(message, args);
            }
        }

        @Override
        protected void writeLog(int priority, String tag, String message, Throwable t) {
            // The dispatcher forwards in log and never writes on its own.
            throw new AssertionError("Missing override for log method.");
        }
    };

    static volatile Tree[] trees = NO_TREES;

}
