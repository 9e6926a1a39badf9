/*
 * Callback receiving the MetroItem whose cell was clicked.
 */
package com.qq.reader.view.metro;

public interface MetroItemClickListener
{
    
    public void onClick(MetroItem item);
    
}
