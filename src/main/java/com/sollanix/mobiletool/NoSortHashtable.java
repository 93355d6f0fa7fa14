/*
 * A HashMap that records the order in which keys were first added, in a parallel list, so entries
 * can be read by position. put appends a key only when it is new, so overwriting a value keeps
 * that key's position. remove drops the key from both structures, and clear replaces the list.
 * getKeyAt and getByIndex return null for out-of-range positions instead of throwing.
 */
package com.sollanix.mobiletool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoSortHashtable extends HashMap<Object,Object>
{
	private static final long	serialVersionUID	= 1L;
	
	
	public NoSortHashtable()
	{
        list = new ArrayList<>();
    }

    /**
     * Ignores out-of-range positions, including the -1 that indexOfKey returns for an absent key.
     */
    private void removeKeyAt(int arg0)
    {
        if(arg0 < list.size() && arg0 >= 0) {
                list.remove(arg0);
        }
    }
    
    public Object getByIndex(int index)
    {
        return super.get(getKeyAt(index));
    }

    /**
     * An empty list or a negative index makes list.get throw, which is caught and gives null.
     */
    public Object getKeyAt(int index)
    {
        try
        {
	        if(list!=null && list.size()>0 && index>=list.size())
	        {
	        	return null;
	        }
	        return list.get(index);
        }catch(Exception ex)
        {
        	return null;
        }
    }
    
    private List<Object> list;

    @Override
    public void clear()
    {
        list = new ArrayList<>();
        super.clear();
    }

    @Override
    public Object put(Object arg0, Object arg1)
    {
        // Putting an existing key again updates its value but keeps its original position.
        if(!containsKey(arg0))
        {
            list.add(arg0);
        }

        return super.put(arg0, arg1);
    }

    /** HashMap.putAll does not go through put: each key is put here, in the source's order when it has one. */
    @Override
    public void putAll(Map<?, ?> map)
    {
        if (map instanceof NoSortHashtable)
        {
            NoSortHashtable source = (NoSortHashtable) map;
            // Copies a source of this type in its own position order.
            for (int i = 0; i < source.size(); i++)
            {
                put(source.getKeyAt(i), source.getByIndex(i));
            }
            return;
        }
        for (Map.Entry<?, ?> entry : map.entrySet())
        {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Object remove(Object key)
    {
        // The position must be found before the key leaves the list; the map removal follows.
        int id = indexOfKey(key);
        removeKeyAt(id);
        return super.remove(key);
    }

    public int indexOfKey(Object key)
    {
        return list.indexOf(key);
    }
}
