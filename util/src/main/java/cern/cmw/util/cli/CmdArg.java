package cern.cmw.util.cli;

import cern.cmw.util.UtilException;

/**
 * CmdArg is simple representation of the class - a soft argument the way it
 * is specified in command line. For instance, in the case of java main
 * function arguments are something like "--conf .", where "--conf" is command
 * line argument name and "." is its value.
 */
public class CmdArg
{
    private final String  cmdName; // argument name, such as "--conf"
    private final String  cmdDescription; // argument description
    private String  cmdValue; // value of the argument, string
    /**
     * Empty means the argument is a flag that takes no value; parsing relies on this.
     */
    protected String  cmdParam;
    private final boolean isCmdParamMandatory; // is command line argument obligatory 
    private boolean isCmdParamValueInitialized; 
    
    private CmdArg(String cmdName, String cmdDescription, String cmdValue, String cmdParam, boolean isCmdParamMandatory, boolean isCmdParamValueInitialized)
    {
        this.cmdName = cmdName;
        this.cmdDescription = cmdDescription;
        this.cmdValue = cmdValue;
        this.cmdParam = cmdParam;
        this.isCmdParamMandatory = isCmdParamMandatory;
        this.isCmdParamValueInitialized = isCmdParamValueInitialized;
    }

    public CmdArg(String cmdName, String cmdDescription, String cmdParam, boolean isCmdParamMandatory)
    {
        // Values start empty, which setCmdValue uses to detect a second assignment.
        this(cmdName, cmdDescription, "", cmdParam, isCmdParamMandatory, false);
    }

    public CmdArg(String cmdName, String cmdDescription)
    {
        this(cmdName, cmdDescription, "", "", false, false);
    }
    
    boolean isInitialized()
    {
        return isCmdParamValueInitialized;
    }

    /**
     * Marks the argument as seen on the command line; a repeated argument fails here.
     */
    void init()
    {
        if (isCmdParamValueInitialized)
        {
            throw new UtilException(String.format("Command argument '%s' has already been initialized", cmdName));
        }
        isCmdParamValueInitialized = true;
    }

    void setCmdValue(String cmdValue)
    {
        // Empty values are refused, since an empty value also means "not set".
        if(cmdValue.isEmpty())
        {
            throw new UtilException(String.format("Value is empty for argument '%s'", cmdName));
        }
        if(!this.cmdValue.isEmpty())
        {
            throw new UtilException(String.format("Value has already been set for argument '%s'", cmdName));
        }
        // The value is checked by the subclass before it is stored, so a rejected value leaves the
        // field empty.
        verify(cmdValue);
        this.cmdValue = cmdValue;
    }

    // return argument value
    final String getCmdValue()
    {
        return cmdValue;
    }

    // return the name of the argument
    final String getCmdName()
    {
        return cmdName;
    }

    // return argument description
    final String getCmdDescription()
    {
        return cmdDescription;
    }

    // return argument parameter
    final String getCmdParam()
    {
        return cmdParam;
    }

    final boolean isCmdParamMandatory()
    {
        return isCmdParamMandatory;
    }

    public String toString()
    {
        String prefix = cmdName + " " + cmdParam;
        String result = String.format("%-30s %s", prefix, cmdDescription);
        if(!cmdValue.isEmpty())
        {
            result += " \"" + cmdValue + "\"";
        }
        return result;
    }
    
    /**
     * The base class accepts no value at all, so only subclasses can hold one.
     */
    protected void verify(String value)
    {
        
        throw new UtilException(String.format("Can't set %s for this command", value));
    }
}
