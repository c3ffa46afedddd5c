/*
 * Stores hotkey strokes per action key in a multi-valued map, so one action can hold several
 * strokes, and converts the set to and from text. entries flattens the map into one key/value pair
 * per stroke, and GlobalHotkeys.register iterates those pairs. toString writes {key:stroke,...}
 * and parse reads that shape back.
 */
package com.branolio.common.system;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.KeyStroke;

import org.apache.commons.collections.KeyValue;
import org.apache.commons.collections.MultiMap;
import org.apache.commons.collections.keyvalue.DefaultKeyValue;
import org.apache.commons.collections.map.MultiValueMap;

public class HotkeyBindings 
{
	private MultiMap bindings = new MultiValueMap();
	
	/**
	 * Adding the same key again appends another stroke rather than replacing the first; put
	 * behaves identically.
	 */
	public void add(String actionKey, KeyStroke stroke)
	{
		bindings.put(actionKey, stroke);
	}
	
	public void put(String actionKey, KeyStroke stroke)
	{
		add(actionKey, stroke);
	}

	/**
	 * Removes just that one stroke from the key's collection.
	 */
	public void remove(String actionKey, KeyStroke stroke)
	{
		bindings.remove(actionKey, stroke);
	}
	
	public void clear()
	{
		bindings.clear();
	}

	@SuppressWarnings("unchecked")
	public List<KeyValue> entries()
	{
		// Order follows the map's key iteration, then each key's collection order.
		List<KeyValue> list = new ArrayList<KeyValue>();
		
		for(Object k : bindings.keySet())
		for(Iterator i=((Collection)bindings.get(k)).iterator(); i.hasNext();)
		{
			Object v = i.next();
			list.add(new DefaultKeyValue(k, v));
		}
		
		return list;
	}
	
	public List<KeyValue> getBindings()
	{
		return entries();
	}

	@SuppressWarnings("unchecked")
	@Override
	public String toString() 
	{
		StringBuffer buff = new StringBuffer();
		buff.append("{");
		
		for(Iterator i=entries().iterator(); i.hasNext();)
		{
			KeyValue v = (KeyValue)i.next();
			buff.append(v.getKey() + ":" + v.getValue());
			
			if(i.hasNext()) buff.append(",");
		}
		
		buff.append("}");
		return buff.toString();
	}
	
	/**
	 * Drops the first and last characters as the braces, splits on commas, then splits each piece
	 * on colons, so keys and strokes must contain neither character. For {open:ctrl O,save:ctrl S}
	 * it adds open with KeyStroke.getKeyStroke("ctrl O") and save with ctrl S. Text shorter than
	 * two characters, or a piece without a colon, throws.
	 */
	public static HotkeyBindings parse(String text)
	{
        HotkeyBindings bindings = new HotkeyBindings();
        text = text.substring(1, text.length()-1);
        
        for(StringTokenizer t=new StringTokenizer(text, ","); t.hasMoreTokens();)
        {
        	String token = t.nextToken();
    		String[] tokens = token.split(":");
    		bindings.add(tokens[0], KeyStroke.getKeyStroke(tokens[1]));
        }
        
        return bindings;
	}
	
}
