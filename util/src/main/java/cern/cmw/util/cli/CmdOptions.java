/*
 * Parses a command-line token array against a fixed list of CmdArg definitions, then answers
 * queries about which options were given and what their values are. parse marks each matched
 * option initialized, pairs an option that has a parameter label with the token after it as its
 * value, and at the end checks that every mandatory option appeared. The CmdArg objects hold the
 * parsed state, so parse must run before getOption or isOptionDefined, and a second parse over the
 * same list fails because init rejects repeats.
 */
package cern.cmw.util.cli;

import cern.cmw.util.UtilException;

import java.util.List;

/*
 * CmdOptions is a generic class for parsing command line arguments. CmdOptions
 * accepts a list of CmdArg, and has a number of methods available
 * to everybody
 */
public class CmdOptions
{
    // arguments 
    private final List<CmdArg> commandLineOpts;

    public CmdOptions(List<CmdArg> args)
    {
        commandLineOpts = args;
    }

    // parsing commnad line
    public void parse(String args[])
    {
        if (args.length == 0)
        {
            throw new UtilException("There are no program arguments");
        }
        // Holds the option still waiting for its value; null means the next token must be an
        // option name. Example with --conf as a CmdArgString: {"--conf", "."} sets lastOption at
        // the first token, stores "." at the second and clears it.
        CmdArg lastOption = null;
        for (int i = 0; i < args.length; i++)
        {
            final CmdArg arg = find(args[i]);
            if (lastOption == null)
            {
                lastOption = arg;
                if (lastOption == null)
                {
                    throw new UtilException(String.format("Incorrect option %s", args[i]));
                }
                // Throws if the same option appears twice.
                lastOption.init();
                //arguments without value
                if(lastOption.getCmdParam().isEmpty())
                {
                    lastOption = null;
                }
            }
            else
            {
                // A value token equal to a known option name is rejected, so option names cannot
                // be used as values.
                if (arg != null)
                {
                    throw new UtilException(String.format("Argument value is expected after %s", lastOption.getCmdName()));
                }
                // The subclass verify runs here, so a CmdArgInt given "abc" throws.
                lastOption.setCmdValue(args[i]);
                lastOption = null;
            }
        }
        // An option that takes a value must not be the last token.
        if (lastOption != null)
        {
            throw new UtilException(String.format("Argument value is expected after %s", lastOption.getCmdName()));
        }
        //check obligatory arguments
        String notInited = "";
        for (CmdArg cmdArg : commandLineOpts)
        {
            if(cmdArg.isCmdParamMandatory() && !cmdArg.isInitialized())
            {
                notInited += cmdArg.getCmdName() + " ";
            }
        }
        if(!notInited.isEmpty())
        {
            throw new UtilException(String.format("Not all obligatory options were initialized: %s", notInited));
        }
    }

    public CmdArg find(String cmdName)
    {
        for (CmdArg command : commandLineOpts)
        {
            if (command.getCmdName().equals(cmdName))
            {
                return command;
            }
        }
        return null;
    }

    /**
     * Lists mandatory options first, then optional ones in brackets, followed by one line per
     * option from CmdArg.toString.
     */
    public final String usage()
    {
        String result = "Usage : ";
        for (CmdArg cmdArg : commandLineOpts)
        {
            if (cmdArg.isCmdParamMandatory())
            {
                result += String.format("%s %s ", cmdArg.getCmdName(), cmdArg.getCmdParam());
            }
        }
        // print options not obligatory
        for (CmdArg cmdArg : commandLineOpts)
        {
            if (!cmdArg.isCmdParamMandatory())
            {
                result += String.format("[%s %s] ", cmdArg.getCmdName(), cmdArg.getCmdParam());
            }
        }
        result += "\n\n";

        for (CmdArg cmdArg : commandLineOpts)
        {
            result += cmdArg.toString() + "\n";
        }
        return result;
    }

    public final List<CmdArg> getArgs()
    {
        return commandLineOpts;
    }
    
    public String getOption(String name, String defaultValue)
    {
        CmdArg arg = find(name);
        // A flag option has an empty value, so this returns "" for a flag that was given;
        // isOptionDefined tells whether a flag was given.
        if (null != arg && arg.isInitialized())
        {
            return arg.getCmdValue();
        }
        return defaultValue;
    }
    
    public String getOption(String name)
    {
        return getOption(name, "");
    }
    
    public boolean isOptionDefined(String name)
    {
        CmdArg arg = find(name);
        if (null != arg && arg.isInitialized())
        {
            return true;
        }
        return false;
    }
}
