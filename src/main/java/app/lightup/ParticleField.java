/*
 * Turns the board's marked tiles into a burst of coloured particles. buildBuffer groups the marked
 * tiles that share type, sprite frame and state, draws each group's sprite once into a horizontal
 * strip and reads its pixels back. spawnParticles samples that strip in 2x2 blocks. For each
 * non-black sample it launches one particle from the matching pixel of every tile in the group,
 * then clears every tile's mode. render moves and draws the particles around the screen centre in
 * 10-bit fixed point, with groups and particles taken from preallocated pools.
 */
package app.lightup;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ParticleField implements GameConstants {
    private BoardScreen game;
    private int particleCount = 0;
    private ParticleGroup[] particleGroups;
    private int groupCount;
    private Particle[] particles;
    private int frameCounter = 0;
    private int[] pixels;
    private int bufferWidth;
    private Image buffer;

    ParticleField(BoardScreen game) {
        particleGroups = new ParticleGroup[32];
        // Pools are filled from index 0, and groupCount and particleCount mark how many entries
        // are in use.
        particles = new Particle[2048];

        this.game = game;

        for (int i = 64; --i >= 0;)
            Wire.pool[i].state = 5;

        Wire.refreshPaths();

        for (int i = 32; --i >= 0;)
            particleGroups[i] = new ParticleGroup(this);
        groupCount = 0;

        for (int i = 2048; --i >= 0;)
            particles[i] = new Particle(this);
        particleCount = 0;

        // buildBuffer must run first, because spawnParticles reads the pixels, bufferWidth and
        // group offsets it leaves behind.
        buildBuffer();
        spawnParticles(); }

    private void buildBuffer() {
        int totalWidth = 0;
        int maxHeight = 0;
        int idx;
        ParticleGroup group = null;

        for (int cellRow = BoardScreen.gridRows; --cellRow >= 0;)
            for (int cellCol = BoardScreen.gridCols; --cellCol >= 0;)
                if (game.cells[cellCol][cellRow].mode != 0) {
                    Tile tile = game.cells[cellCol][cellRow];

                    // Linear search over existing groups; idx ends at -1 when none matches, which
                    // the next check uses to create a group.
                    for (idx = groupCount; --idx >= 0;) {
                        group = particleGroups[idx];

                        if (group.type == tile.type
                                && group.frame == BoardScreen.sprites[tile.type].cube[tile.rotation][0][0]
                                && group.state == tile.state)
                            break; }

                    Renderer renderer = BoardScreen.sprites[tile.type];

                    if (idx < 0) {
                        // New groups are laid left to right in the strip. offsetX is the total
                        // width of the earlier groups, and the strip is as tall as the tallest
                        // sprite.
                        idx = groupCount++;
                        group = particleGroups[idx];
                        group.type = tile.type;
                        group.state = tile.state;
                        group.frame = renderer.cube[tile.rotation][0][0];
                        group.width = renderer.tops[group.frame];
                        group.height = renderer.bottoms[group.frame];
                        group.halfWidth = group.width >> 1;
                        group.halfHeight = group.height >> 1;
                        group.offsetX = totalWidth;
                        totalWidth += group.width;
                        if (maxHeight < group.height)
                            maxHeight = group.height; }

                    // stage and count hold the tile's board position minus the group's strip
                    // offset, so adding a strip x gives a board x. Example: extra 0, column 3 and
                    // offsetX 40 give 0+63-40+10 = 33, and strip x 45 then lands at board x 78.
                    tile.stage = renderer.extra[tile.rotation][0][0]
                                + cellCol * 21 - group.offsetX
                                + 10;
                    tile.count = renderer.cells[tile.rotation][0][0]
                                + cellRow * 21
                                + 10;
                    group.tiles[group.tileCount++] = tile; }

        //// Pass 2: draw one sprite per group side by side into the buffer
        buffer = Image.createImage(totalWidth, maxHeight);
        Graphics g = buffer.getGraphics();
        g.setClip(0, 0, totalWidth, maxHeight);
        g.setColor(0);
        g.fillRect(0, 0, totalWidth, maxHeight);

        // Types 1 and 12 draw from emitterSprites and targetSprites, indexed by the first tile's
        // state. Grouping by state makes that state shared by every tile in the group.
        for (idx = groupCount; --idx >= 0;) {
            group = particleGroups[idx];
            if (group.type == 1)
                BoardScreen.emitterSprites[group.tiles[0].state]
                    .drawCell(g, group.offsetX, 0, group.frame);
            else if (group.type == 12)
                BoardScreen.targetSprites[group.tiles[0].state]
                    .drawCell(g, group.offsetX, 0, group.frame);
            else
                BoardScreen.sprites[group.type]
                    .drawCell(g, group.offsetX, 0, group.frame); }

        //// Pass 3: grab pixels for particle generation
        pixels = new int[totalWidth * maxHeight];
        buffer.getRGB(pixels, 0, totalWidth, 0, 0, totalWidth, maxHeight);
        bufferWidth = totalWidth;
        // The image is dropped once its pixels are copied; only the int array is kept.
        buffer = null; }

    private void spawnParticles() {
        int rowOffset;
        int colEnd;
        int avgPixel;
        int angle;
        int particleSpeed;

        int srcRowStride = bufferWidth;

        for (int idx = groupCount; --idx >= 0;) {
            ParticleGroup group = particleGroups[idx];
            rowOffset = 0;

            // Despite its name, col walks the group's rows two at a time, and rowOffset advances
            // two strip rows per step.
            for (int col = 0; col < group.height - 1; col += 2) {
                colEnd = group.offsetX + group.width - 1;

                int idx1;
                for (idx1 = group.offsetX; idx1 < colEnd; idx1 += 2) {
                    // frameCounter runs across all groups and is never reset, so every other block
                    // in scan order is skipped, halving the particles.
                    frameCounter++;
                    if ((frameCounter & 1) == 0)
                        continue;
                    avgPixel = pixels[rowOffset + idx1];
                    int avgEnd = pixels[rowOffset + idx1 + 1];
                    int avgColor = pixels[rowOffset + srcRowStride + idx1];
                    int avgBase = pixels[rowOffset + srcRowStride + idx1 + 1];
                    // Averages the four pixels of the 2x2 block per channel, dropping the alpha
                    // byte. Example: red values 255, 255, 0 and 0 give 127. An all-black block
                    // averages to 0 and spawns nothing.
                    avgPixel = (((avgPixel >>> 16 & 0xFF) + (avgEnd >>> 16 & 0xFF)
                               + (avgColor >>> 16 & 0xFF) + (avgBase >>> 16 & 0xFF)
                               >> 2) << 16
                             | ((avgPixel >> 8 & 0xFF) + (avgEnd >> 8 & 0xFF)
                               + (avgColor >> 8 & 0xFF) + (avgBase >> 8 & 0xFF)
                               >> 2) << 8
                             | (avgPixel & 0xFF) + (avgEnd & 0xFF)
                               + (avgColor & 0xFF) + (avgBase & 0xFF)
                               >> 2);
                    if (avgPixel != 0) {
                        int gridX = idx1 - group.offsetX;
                        int gridY = col;
                        int tileIdx = group.tileCount;

                        while (--tileIdx >= 0) {
                            Tile tile = group.tiles[tileIdx];
                            Particle particle = particles[particleCount];
                            // idx1 includes offsetX, which stage subtracted, so this is the tile's
                            // board pixel made relative to the screen centre. Shift binds last, so
                            // the whole sum goes into fixed point.
                            particle.posX = tile.stage + idx1 - Game.halfWidth << 10;
                            particle.posY = tile.count + gridY - Game.halfHeight << 10;
                            // Points from the pixel toward the sprite's centre. render subtracts
                            // the velocity, so particles fly outward from that centre.
                            angle = MathUtil.angle(group.halfWidth - gridX, group.halfHeight - gridY) * 180 / 3217;
                            particleSpeed = MathUtil.random(800, 1700);
                            particle.velX = MathUtil.cos(angle) * particleSpeed >> 10;
                            particle.velY = MathUtil.sin(angle) * particleSpeed >> 10;
                            // The anchor is the centre of the tile's own 21-pixel cell, relative
                            // to the screen centre.
                            particle.anchorX = -Game.halfWidth + tile.column * 21 + 10 << 10;
                            particle.anchorY = -Game.halfHeight + tile.row * 21 + 10 << 10;
                            particle.color = avgPixel;
                            particleCount++; } } }

                rowOffset += bufferWidth << 1; } }

        //// Reset cell modes
        for (int cellRow = BoardScreen.gridRows; --cellRow >= 0;)
            for (int cellCol = BoardScreen.gridCols; --cellCol >= 0;)
                if (game.cells[cellCol][cellRow] != null)
                    game.cells[cellCol][cellRow].mode = 0; }

    /** Moves and draws the particles: while fast they swirl around their
     *  anchor points, once slow they spiral toward the screen centre. */
    public final void render(Graphics g) {
        // The translate makes the fixed-point positions, which are relative to the screen centre,
        // draw around the middle of the screen.
        Game.restoreClip();
        g.translate(Game.halfWidth, Game.halfHeight);

        for (int idx = particleCount; --idx >= 0;) {
            Particle particle = particles[idx];
            Particle p = particle;
            particle.posX -= p.velX;
            p.posY -= p.velY;
            // Fast phase while the velocity's approximate length exceeds 256. With 1010/1024
            // damping per frame, a particle launched at 1700 crosses 256 after roughly 140 frames.
            if (Math.abs(MathUtil.approxDistance(p.velX, p.velY, 0, 0)) > 256) {
                p.velX = p.velX * 1010 >> 10;
                p.velY = p.velY * 1010 >> 10;
                // The sideways step is the distance to the anchor divided by 32, so far particles
                // move further each frame.
                int speed = MathUtil.approxDistance(p.posX, p.posY, p.anchorX, p.anchorY) >> 5;
                int angle = MathUtil.angle(p.anchorX - p.posX, p.anchorY - p.posY) * 180 / 3217;
                // Even indices add 90 to the angle and odd indices subtract it, so the two halves
                // of the particles get opposite offsets.
                p.posX += MathUtil.cos(angle + ((idx & 1) == 0 ? 90 : -90)) * speed >> 10;
                p.posY += MathUtil.sin(angle + ((idx & 1) == 0 ? 90 : -90)) * speed >> 10; }
            else {
                // p.speed shrinks by p.decay each slow frame, and it also scales the drawn
                // position.
                p.speed = p.speed * p.decay >> 10;
                p.velX = p.velX * 1010 >> 10;
                p.velY = p.velY * 1010 >> 10;
                int speed = MathUtil.approxDistance(p.posX, p.posY, 0, 0) >> 5;
                int angle = MathUtil.angle(-p.posX, -p.posY) * 180 / 3217;
                p.posX += MathUtil.cos(angle + ((idx & 1) == 0 ? 90 : -90)) * speed >> 10;
                p.posY += MathUtil.sin(angle + ((idx & 1) == 0 ? 90 : -90)) * speed >> 10; }

            int px = p.posX;
            int py = p.posY;
            // The drawn point is the stored position times speed/1024, so it pulls toward the
            // centre as speed falls.
            px = px * p.speed >> 10;
            py = py * p.speed >> 10;
            g.setColor(p.color);
            g.fillRect(px >> 10, py >> 10, 2, 2); }

        // Undoes the translate so later drawing uses normal coordinates.
        g.translate(-Game.halfWidth, -Game.halfHeight); }
}
