/*
 * A tree root of type 0 that carries version and revision strings and finds leaf nodes by
 * slash-separated paths. findLeaf resolves a path one segment at a time from this node and returns
 * the result only when it is a type 1 node; any other type, or a path that does not resolve, gives
 * null.
 */
package GarmeVik;

public class SchemaNode extends TreeNode
{
    private String description = "";
    private String version = "";
    private String revision = "";

    public SchemaNode() 
    {
        super.setType(0);
    }

    public String getVersionKey() 
    {
        // With version a and revision b, the key is a-b; before either is set, it is just -.
        return this.version + '-' +  this.revision;
    }

    public String getRevision() 
    {
        return this.revision;
    }

    public String getVersion() 
    {
        return this.version;
    }

    public LeafNode findLeaf(String path)
    {
        TreeNode node = resolveChild(this, path);
        if ((node == null) || (node.getType() != 1)) 
        {
            return null;
        }
        return (LeafNode)node;
    }

    private static String stripLeadingSlash(String path) 
    {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    // Matches each path segment by name first, then by label.
    private static TreeNode resolveChild(TreeNode parent, String path) 
    {
        String rest;
        String str = stripLeadingSlash(path);
        String head = str;
        // Splits at the first slash: a/b/c gives head a and rest b/c; with no slash, the whole
        // string is the last segment.
        int i = str.indexOf('/');
        if (i > 0) 
        {
            head = head.substring(0, i);
            rest = str.substring(i + 1);
        } 
        else 
        {
            rest = null;
        }
        TreeNode child = null;
        for (int k = 0; k < parent.getChildCount(); k++) 
        {
            child = parent.getChild(k);
            if (head.equals(child.getName())) 
            {
                break;
            }
            child = null;
        }
        // Labels are tried only when no child's name equals the segment, so a name match always
        // wins over a label match.
        if (child == null) 
        {
            for (int k = 0; k < parent.getChildCount(); k++) 
            {
                child = parent.getChild(k);
                if (head.equals(child.getLabel())) 
                {
                    break;
                }
                child = null;
            }
        }
        if (child == null) 
        {
            return null;
        }
        if (rest == null) 
        {
            return child;
        }
        return resolveChild(child, rest);
    }
}
