/*
 * Builds a tree of groups from nested JSON, each node holding title, application and url strings,
 * with links to its parent and children. parseFrom recurses depth-first into "groups" and appends
 * every node it builds to the shared Data.pddGroups list.
 */
package ru.weltetor.pdd.data.entries;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.weltetor.pdd.data.Data;

public class PDDGroup
{
    static public PDDGroup parseFrom(JSONObject data)
    {
        PDDGroup group = new PDDGroup();

        group.title = data.optString("title", "");
        group.application = data.optString("application", "");
        group.url = data.optString("url", "");

        //Recursion here
        JSONArray groupsData = data.optJSONArray("groups");
        if (groupsData != null)
        {
            for (int i = 0; i < groupsData.length(); i++)
            {
                PDDGroup subGroup = parseFrom(groupsData.optJSONObject(i));
                subGroup.parent = group;
                group.groups.add(subGroup);
            }
        }

        // This runs after the children are parsed, so children enter Data.pddGroups before their
        // parent: a root with two children lands as child, child, root.
        Data.pddGroups.add(group);
        return group;
    }

    public PDDGroup parent = null;
    public String title = "";
    public String application = "";
    public List<PDDGroup> groups = new ArrayList<>();
    public String url = "";

}
