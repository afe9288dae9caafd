/*
 * Handles a result node: it begins the result, builds a DriveRequest from the context and the
 * collected parameters, runs it, and ends the result. validate supplies driveId only when the node
 * carries a non-empty attribute.
 */
package GarmeVik;

public class DriveIdResultHandler
    extends DriveHandlerBase
    implements ResultHandler 
{

    @Override
    public void onResult(RawXmlNode node)
        throws DefinitionException
    {
        super.beginResult(node);
        DriveRequest request = QueryParams.create(super.context, super.parameters);
        try 
        {
            new DriveRequestRunner(request).run();
        }
        catch (DefinitionException e) 
        {
            // Recorded with addError rather than thrown, so endResult still runs.
            addError(e);
        }
        endResult(node);
    }

    @Override
    public void validate(RawXmlNode node)
        throws DefinitionException 
    {
        if (!StringUtils.isEmpty(node.getAttribute("driveId"))) 
        {
            setParameter("driveId", node.getAttribute("driveId"));
        }
    }

    @Override
    public String getDefaultKey() 
    {
        return null;
    }
}
