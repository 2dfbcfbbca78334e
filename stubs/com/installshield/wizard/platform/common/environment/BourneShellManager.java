// Stand-in for the installer framework: variables in a Bourne shell login script, as NAME="value"; export NAME.
package com.installshield.wizard.platform.common.environment;

import com.installshield.wizard.service.ServiceException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BourneShellManager extends EnvironmentVariableManager {
    private final String file;
    private final Vector lines = new Vector();

    public BourneShellManager(String file) {
        this.file = file;
    }

    /** The script line that sets name to value. */
    protected String formatLine(String name, String value) {
        return name + "=\"" + value + "\"; export " + name;
    }

    /** Matches a line that sets name; group 1 is the value. */
    protected Pattern linePattern(String name) {
        String q = Pattern.quote(name);
        return Pattern.compile(q + "=(.*?)(\\s*;\\s*export\\s+" + q + ")?");
    }

    public void initialize() throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                lines.addElement(line);
            }
        } finally {
            in.close();
        }
    }

    private int find(String name) {
        Pattern p = linePattern(name);
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (p.matcher(((String) lines.elementAt(i)).trim()).matches()) {
                return i;
            }
        }
        return -1;
    }

    public String getVariable(String name) {
        int i = find(name);
        if (i < 0) {
            return null;
        }
        Matcher m = linePattern(name).matcher(((String) lines.elementAt(i)).trim());
        m.matches();
        String value = m.group(1) == null ? "" : m.group(1).trim();
        return value.matches("\".*\"") ? value.substring(1, value.length() - 1) : value;
    }

    public void setVariable(String name, String value) {
        int i = find(name);
        if (i < 0) {
            lines.addElement(formatLine(name, value));
        } else {
            lines.setElementAt(formatLine(name, value), i);
        }
    }

    public void deleteVariable(String name) {
        for (int i = find(name); i >= 0; i = find(name)) {
            lines.removeElementAt(i);
        }
    }

    public void makeUpdatePersistent() throws ServiceException {
        try {
            PrintWriter out = new PrintWriter(new FileWriter(file));
            for (int i = 0; i < lines.size(); i++) {
                out.println(lines.elementAt(i));
            }
            out.close();
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }
}
