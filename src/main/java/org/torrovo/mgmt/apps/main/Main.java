package org.torrovo.mgmt.apps.main;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.torrovo.mgmt.apps.pojos.UserParameters;
import org.torrovo.mgmt.apps.services.ParameterHandler;
import org.torrovo.mgmt.apps.services.ParameterParser;

public class Main {

    private static Logger LOG = LoggerFactory.getLogger(Main.class);

    private String[] args;

    private ParameterParser parameterParser;

    /**
     * All work runs in the constructor; exceptions are logged rather than rethrown, so the process
     * does not signal failure through an exception.
     */
    public Main(String[] args) {
        this.args = args;
        LOG.info("Initializing everything...");
        initEverything();

        try {
            LOG.info("Using args: {}", String.join(" ", args));

            startObfuscation();
            LOG.info("Obfuscation completed successfully.");
        } catch (Exception e) {
            LOG.error("Closing application due to exception:", e);
        }
    }

    public static void main(String[] args) {

        new Main(args);
    }

    private void initEverything() {

        parameterParser = new ParameterParser(args);

    }

    private void startObfuscation() throws Exception {

        UserParameters userParameters = parameterParser.execute();

        ParameterHandler parameterHandler = new ParameterHandler(userParameters);
        parameterHandler.executeParameters();

    }
}
