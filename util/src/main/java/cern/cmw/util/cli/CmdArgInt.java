/*
 * Command-line argument whose value must parse as a Java int; the parameter label shown in usage
 * is "number".
 */
package cern.cmw.util.cli;

import cern.cmw.util.UtilException;

public class CmdArgInt extends CmdArg
{

    public CmdArgInt(String name, String description, boolean obligatory)
    {
        super(name, description, "number", obligatory);
    }

    public CmdArgInt(String name, String description)
    {
        this(name, description, false);
    }

    @Override
    protected void verify(String value)
    {
        try
        {
            // The parsed number is discarded and the value stays stored as text, so "12" passes
            // and "1.5" throws.
            Integer.parseInt(value);
        }
        catch (Exception ex)
        {
            throw new UtilException(String.format("Error when parsing value '%s' to Integer: '%s'", value,  ex.getMessage()));
        }
    }

}
