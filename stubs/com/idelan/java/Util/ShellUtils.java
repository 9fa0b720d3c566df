// Replacement of the com.idelan ShellUtils utility: only the members this app calls.
package com.idelan.java.Util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Runs shell commands and collects their output.
 */
public class ShellUtils {

    private ShellUtils() {
    }

    /**
     * Writes each command to the stdin of "sh" ("su" when isRoot), then "exit", and waits for the
     * shell. On an I/O error or interruption the result is -1 with no messages.
     */
    public static CommandResult execCommand(String[] commands, boolean isRoot) {
        CommandResult commandResult = new CommandResult();
        commandResult.result = -1;
        if (commands == null || commands.length == 0) {
            return commandResult;
        }
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            // stderr is read on its own thread so a full pipe cannot block the shell
            final InputStream errorStream = process.getErrorStream();
            final StringBuilder errorMsg = new StringBuilder();
            Thread errorReader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        readAll(errorStream, errorMsg);
                    } catch (IOException e) {
                        // The process went away; keep what was read
                    }
                }
            });
            errorReader.setDaemon(true);
            errorReader.start();

            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                if (command == null) {
                    continue;
                }
                os.write(command.getBytes());
                os.writeBytes("\n");
                os.flush();
            }
            os.writeBytes("exit\n");
            os.flush();

            StringBuilder successMsg = new StringBuilder();
            readAll(process.getInputStream(), successMsg);
            int result = process.waitFor();
            errorReader.join();

            commandResult.result = result;
            commandResult.successMsg = successMsg.toString();
            commandResult.errorMsg = errorMsg.toString();
        } catch (IOException e) {
            commandResult.result = -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            commandResult.result = -1;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return commandResult;
    }

    /** Appends the lines of the stream, separated by '\n'. */
    private static void readAll(InputStream in, StringBuilder out) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (out.length() > 0) {
                    out.append('\n');
                }
                out.append(line);
            }
        } finally {
            reader.close();
        }
    }

    public static class CommandResult {
        public int result;
        public String successMsg;
        public String errorMsg;
    }
}
