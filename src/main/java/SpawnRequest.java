/**
 * One spawn request. request stores a type, a position and an RGB colour and sets pending, which
 * it never clears.
 */
final class SpawnRequest {
	int x,y,type,red,green,blue;
	boolean pending = false;
	SpawnRequest() {
		x = 0;
		type = 0;
	}
	public final void request(int typ, int xPos, int y, int nw, int nh, int np) {
		pending = true;
		type = typ;
		x = xPos;
		this.y = y;
		red = nw;
		green = nh;
		blue = np;
	}
}
