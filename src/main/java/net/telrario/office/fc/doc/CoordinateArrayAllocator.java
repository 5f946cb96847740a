// Allocates the int array that GroupedVmlCoordinates fills with a path's pixel coordinates.
package net.telrario.office.fc.doc;

import java.util.function.IntFunction;

final class CoordinateArrayAllocator implements IntFunction<int[]> {
    @Override
    public int[] apply(int coordCount) {
        return GroupedVmlPath.allocateCoordinates(coordCount);
    }
}
