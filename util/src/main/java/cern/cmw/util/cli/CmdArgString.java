/*
 * Command-line argument that takes any non-empty text, shown as "string" in usage.
 */
package cern.cmw.util.cli;

public class CmdArgString extends CmdArg
{

    public CmdArgString(String name, String description, boolean obligatory)
    {
        super(name, description, "string", obligatory);
    }

    public CmdArgString(String name, String description)
    {
        this(name, description, false);
    }

    /**
     * Accepts every value; an empty value is already rejected by setCmdValue before this runs.
     */
    @Override
    protected void verify(String value)
    {
    }

}
