/*
 * Lets a JSON editor receive the document positions to fold.
 */
package com.sec.aronia.editor.json;

import java.util.List;

import org.eclipse.jface.text.Position;

public interface IJsonTextEditor {
    public void updateFoldingStructure(List<Position> positions);
}
