// Replacement of the com.idelan ShellUtils utility: only the members this app calls.
package com.idelan.java.Util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs shell commands and collects their output.
 */
public class ShellUtils {

    private ShellUtils() {
    }

    /**
     * Writes each command to the stdin of "sh" ("su" when isRoot), then "exit", and collects the
     * lines the shell prints. On an I/O error successMsg stays null.
     */
    public static CommandResult execCommand(String[] commands, boolean isRoot) {
        CommandResult commandResult = new CommandResult();
        try {
            Process process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                os.write(command.getBytes());
                os.writeBytes("\n");
            }
            os.writeBytes("exit\n");
            os.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder successMsg = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (successMsg.length() > 0) {
                    successMsg.append('\n');
                }
                successMsg.append(line);
            }
            reader.close();
            commandResult.successMsg = successMsg.toString();
        } catch (IOException e) {
            // No output
        }
        return commandResult;
    }

    public static class CommandResult {
        public String successMsg;
    }
}
